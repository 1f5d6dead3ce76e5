/*
 * Shows a web login and data page inside an embedded WebView, then reads tower figures from that
 * page with a script. onCreate fills the play version into the allowed-URL patterns and loads the
 * first one, the tower page. TowerViewClient lets only URLs matching those patterns load inside
 * the WebView and sends every other link to an external app. When the tower page finishes loading,
 * it runs a scraping script whose result goes to TowerImportCallback. Both clients share
 * progressBar: it is shown when a page starts, updated during loading and hidden when the page
 * finishes. Network, HTTP 404 and SSL failures are reported to the user through builder-made
 * messages or Toasts.
 */
package com.dratavik.iidxviewer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertController;

import c.b.c.f_2;

import app.ui.TowerImportNetworkErrorClickListener;
import app.ui.TowerImportNetworkErrorCancelListener;
import app.ui.TowerImportCallback;
import app.ui.TowerImportServiceEndedClickListener;
import app.ui.TowerImportServiceEndedCancelListener;
import app.ui.TowerImportSslErrorCancelListener;
import app.ui.TowerImportSslErrorClickListener;
import app.ui.ThemedActivity;

import java.util.regex.Pattern;

public class TowerImportActivity extends ThemedActivity {

    /**
     * Shared by both WebView clients: made visible in onPageStarted, advanced in onProgressChanged
     * and hidden in onPageFinished.
     */
    public ProgressBar progressBar;
    /**
     * Read from the "play_version" preference, or "32" when it is unset, and substituted into
     * every urls entry that has a "%s", so "%s/djdata/tower.html" becomes "32/djdata/tower.html".
     */
    public String playVersion;

    // Pages allowed to load inside the WebView; "%s" is replaced by the play version
    public final String[] urls = new String[]{
            "https://p.eagate.573.jp/game/2dx/%s/djdata/tower.html",
            "https://p.eagate.573.jp/gate/p/login.html",
            "https://gateway.service.konami.net/oauth2/v1/authorize",
            "https://p.eagate.573.jp/gate/k/login_exec.html",

            "https://account.konami.net/auth/login",
            "https://my1.konami.net/api/authorizations",
            "https://my1.konami.net/signin",
            "https://my1.konami.net/\\w+/signin",
            "https://my1.konami.net/\\w+/signin/two-step-verification",

            "https://my.konami.net/api/authorizations",
            "https://my.konami.net/signin",
            "https://my.konami.net/\\w+/signin",

            "https://p.eagate.573.jp/game/2dx/%s/error/error.html",

    };

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_csv);
        setTitle("IIDXタワーインポート");
        WebView webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
        // Must be read before the urls loop below, because String.format uses it to rewrite the
        // patterns.
        playVersion = MyApp.getPreferences().getString("play_version", "32");

        {//Setting for enable JavaScript
            // File access is turned off, but JavaScript is turned on because onPageFinished
            // depends on evaluateJavascript to scrape the tower page.
            WebSettings webSettings = webView.getSettings();
            webSettings.setAllowFileAccess(false);
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setJavaScriptEnabled(true);
        }
        // Replaces the WebView default with a desktop Windows user agent, so servers see a desktop
        // browser.
        webView.getSettings().setUserAgentString(
                "Mozilla/5.0 (Windows NT 10.0; Win64; x64) " +
                        "AppleWebKit/537.36 (KHTML, like Gecko) " +
                        "Chrome/130.0.0.0 " +
                        "Safari/537.36"
        );
        webView.setWebViewClient(new TowerViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());
        // Formats the patterns in place before the first load, because TowerViewClient compares
        // URLs against urls and onPageFinished compares against urls[0]. Entries without "%s" stay
        // as they are.
        for (int i = 0; i < urls.length; i++)
            urls[i] = String.format(urls[i], playVersion);
        webView.loadUrl(urls[0]);
    }

    public class TowerViewClient extends WebViewClient {
        /**
         * Holds the enclosing activity. The error handlers pass this client, not the activity, to
         * their listeners.
         */
        public final TowerImportActivity activity = TowerImportActivity.this;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            String url = uri.toString();
            // Cuts everything from the last '?' onward before matching, so ".../login.html?a=1" is
            // checked as ".../login.html".
            if (url.lastIndexOf('?') != -1) url = url.substring(0, url.lastIndexOf('?'));
            for (String pattern : urls) {
                // Each entry is used as a regular expression anchored at both ends, so the whole
                // stripped URL must match. A "\\w+" entry accepts exactly one word-character path
                // segment before "/signin".
                if (Pattern.compile("^" + pattern + "$").matcher(url).find()) {
                    // Upgrade encoded http redirect targets to https, loaded in place of this one
                    if (uri.toString().lastIndexOf("http%3A%2F%2F")!=-1) {
                        view.loadUrl(uri.toString().replace("http%3A%2F%2F", "https%3A%2F%2F"));
                        return true;
                    }
                    // Returning false lets the WebView load the allowed page itself.
                    return false;
                }
            }
            // For this exact URL a message is prepared through the builder. Control then falls
            // through to the external-app intent below, like any other unmatched URL.
            if(url.equals("https://my.konami.net/403")){
                f_2.a builder = new f_2.a(TowerImportActivity.this);
                AlertController.b_2 params = builder.a;
                params.d = "ログインに失敗しました";
                params.f = "何度も失敗する場合はWeb版の仕様を検討してください。";
                params.g = "OK";
                params.h = null;
                params.m = false;
                builder.f();
            }
            // Any other page is opened in an external browser
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Opens the unmatched URL with ACTION_VIEW. Returning true stops the WebView from
            // loading it.
            startActivity(intent);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hidden after every finished page, not only the tower page.
            progressBar.setVisibility(View.GONE);
            // Strips the query so the equality check against the formatted urls[0] still succeeds
            // when parameters are present.
            if (url.lastIndexOf('?') != -1) url = url.substring(0, url.lastIndexOf('?'));
            // Scrape the tower table and activity rows from the tower page
            if (url.equals(urls[0]))
                view.evaluateJavascript("[" +
                        "Array.from(document.querySelectorAll(\"#iidx-tower>.tower>tbody>tr>td:nth-child(2)\"))" +
                        ".map((e)=>parseInt(e.innerText, 10))," +
                        "Array.from(document.querySelectorAll(\"#iidx-tower>.activity>tbody>tr:nth-of-type(n+2)\"))" +
                        ".map((e)=>Array.from(e.children).map((f,i)=>i>0?parseInt(f.innerText,10):f.innerText))" +
                        "]", new TowerImportCallback(this));
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only a failed host lookup gets a message with listeners. Any other load error just
            // shows its description in a Toast.
            if (error.getErrorCode() == ERROR_HOST_LOOKUP) {
                try {
                    f_2.a builder = new f_2.a(TowerImportActivity.this);
                    AlertController.b_2 params = builder.a;
                    params.f = "通信環境がありません";
                    params.g = "OK";
                    params.h = new TowerImportNetworkErrorClickListener(this);
                    params.n = new TowerImportNetworkErrorCancelListener(this);
                    builder.f();
                } catch (WindowManager.BadTokenException ex) {
                    Toast.makeText(MyApp.getAppContext(), "通信環境がありません", Toast.LENGTH_LONG).show();
                    finish();
                }
            } else
                Toast.makeText(MyApp.getAppContext(), error.getDescription(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // Only status 404 of the page itself is handled; other HTTP error codes and failed
            // subresources are ignored here.
            if (errorResponse.getStatusCode() == 404 && request.isForMainFrame())
                try {
                    f_2.a builder = new f_2.a(TowerImportActivity.this);
                    AlertController.b_2 params = builder.a;
                    params.f = "e-amusementサービスが終了しています。";
                    params.g = "OK";
                    params.h = new TowerImportServiceEndedClickListener(this);
                    params.n = new TowerImportServiceEndedCancelListener(this);
                    builder.f();
                }catch (WindowManager.BadTokenException ex){
                    Toast.makeText(MyApp.getAppContext(), "e-amusementサービスが終了しています。", Toast.LENGTH_LONG).show();
                    finish();
                }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancels the load before anything is shown, so the page never proceeds past a
            // certificate error, whatever the user does with the message.
            handler.cancel();
            String[] text = new String[]{
                    "SSL_NOTYETVALID\n証明書はまだ有効ではありません",
                    "SSL_EXPIRED\n証明書の有効期限が切れています",
                    "SSL_IDMISMATCH\nホスト名の不一致",
                    "SSL_UNTRUSTED\n認証局は信頼されていません",
                    "SSL_DATE_INVALID\n証明書の日付が無効です",
                    "SSL_INVALID\n一般的なエラーが発生しました",
                    "SSL_MAX_ERROR\n異なるSSLエラーの数。"
            };
            f_2.a builder = new f_2.a(TowerImportActivity.this);
            builder.a.d = "SSLエラー";
            AlertController.b_2 params = builder.a;
            // getPrimaryError returns an SslError constant from 0 to 5 that indexes this table.
            // For example, SSL_EXPIRED (1) selects the second entry.
            params.f = text[error.getPrimaryError()];
            params.g = "OK";
            params.h = new TowerImportSslErrorClickListener(this);
            params.n = new TowerImportSslErrorCancelListener(this);
            builder.f();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Shown again at each navigation, including redirects within the login flow.
            progressBar.setVisibility(View.VISIBLE);
        }

        // Imitate desktop Chrome request headers
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // The request's header map is written both before and after the super call.
            request.getRequestHeaders().put("sec-ch-ua","\"Chromium\";v=\"124\", \"Google Chrome\";v=\"124\", \"Not-A.Brand\";v=\"99\"");
            request.getRequestHeaders().put("x-requested-with",null);
            super.shouldInterceptRequest(view,request);
            request.getRequestHeaders().put("sec-ch-ua","\"Chromium\";v=\"124\", \"Google Chrome\";v=\"124\", \"Not-A.Brand\";v=\"99\"");
            request.getRequestHeaders().put("x-requested-with",null);
            // Returning null lets the WebView perform the request itself rather than use a
            // supplied response.
            return null;
        }
    }

    public class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // newProgress runs from 0 to 100 and maps directly onto the bar's progress.
            progressBar.setProgress(newProgress);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Keeps the default handling of page console output.
            return super.onConsoleMessage(consoleMessage);
        }
    }
}
