/*
 * Pairs a LaneData song with a ValueCallback of int arrays and supplies WebView clients. When a
 * page finishes loading, TextageWebViewClient reads the text of the body's first script element.
 * It passes that text and the WebView to NotesScoreCallback, which receives the client and can
 * reach this helper through its helper field. The difficulties, flagScripts and noteCountCache
 * tables are static, so every instance shares them.
 */
package app.ui;

import android.net.http.SslError;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;

public class WebViewHelper {
    /**
     * difficulties and flagScripts are parallel arrays of nine entries each. Entries at the same index
     * belong together, so edit both.
     */
    public static final int[] difficulties = {11, 12, 13, 14, 15, 22, 23, 24, 25};
    public static final String[] flagScripts = {"g = 1; l = 0; a = 0; kuro = 0; k = 0;", "g = 0; l = 1; a = 0; kuro = 0; k = 1;", "g = 0; l = 0; a = 0; kuro = 0; k = 1;", "g = 0; l = 0; a = 1; kuro = 0; k = 1;", "g = 0; l = 0; a = 1; kuro = 1; k = 1;", "g = 0; l = 1; a = 0; kuro = 0; k = 0;", "g = 0; l = 0; a = 0; kuro = 0; k = 0;", "g = 0; l = 0; a = 1; kuro = 0; k = 0;", "g = 0; l = 0; a = 1; kuro = 1; k = 0;"};
    /**
     * This map is static, so a single map keyed by Integer is shared by all WebViewHelper
     * instances for as long as the class stays loaded.
     */
    public static HashMap<Integer, int[]> noteCountCache = new HashMap<>();
    public ValueCallback<int[]> callback;
    public String lastScript;
    public LaneData song;

    public WebViewHelper(LaneData laneData, ValueCallback<int[]> valueCallback) {
        this.song = laneData;
        this.callback = valueCallback;
    }

    public static class ConsoleLogChromeClient extends WebChromeClient {
        @Override // android.webkit.WebChromeClient
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            consoleMessage.message();
            return super.onConsoleMessage(consoleMessage);
        }
    }

    public class TextageWebViewClient extends WebViewClient {
        /**
         * Gives code holding this client access to the enclosing helper's song, callback and
         * lastScript.
         */
        public final WebViewHelper helper = WebViewHelper.this;

        public TextageWebViewClient() {
        }

        @Override // android.webkit.WebViewClient
        public void onPageFinished(WebView webView, String str) {
            // evaluateJavascript runs asynchronously and delivers the result to the callback as a
            // JSON-encoded value, so a string arrives wrapped in quotes.
            webView.evaluateJavascript("document.body.getElementsByTagName('script')[0].innerText;", new NotesScoreCallback(this, webView));
        }

        @Override // android.webkit.WebViewClient
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        }

        @Override // android.webkit.WebViewClient
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // cancel stops the load, so a page with any certificate error is not loaded.
            sslErrorHandler.cancel();
            String errorText = new String[]{"SSL_NOTYETVALID\n証明書はまだ有効ではありません", "SSL_EXPIRED\n証明書の有効期限が切れています", "SSL_IDMISMATCH\nホスト名の不一致", "SSL_UNTRUSTED\n認証局は信頼されていません", "SSL_DATE_INVALID\n証明書の日付が無効です", "SSL_INVALID\n一般的なエラーが発生しました", "SSL_MAX_ERROR\n異なるSSLエラーの数。"}[sslError.getPrimaryError()];
        }

        @Override // android.webkit.WebViewClient
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
            // Returning false keeps every navigation inside this WebView rather than handing the
            // URL to another app.
            return false;
        }
    }
}
