/*
 * Imports the player's score CSV by letting the user sign in inside a WebView and then reading the
 * CSV text from the download page. onCreate fills the chosen play version into scoreUrls and loads
 * the download page for the current play style. CsvWebViewClient keeps navigation inside the
 * WebView only for addresses that match a scoreUrls pattern and sends any other link to an
 * external viewer. Each time the download page finishes loading, it runs a script whose result
 * goes to CsvImportCallback. Network, HTTP 404 and SSL failures are reported with dialogs, and
 * once finished is set the activity closes at its next pause or resume.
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

import app.ui.CsvServiceEndedCancelListener;
import app.ui.CsvNetworkErrorCancelListener;
import app.ui.CsvSslErrorCancelListener;
import app.ui.CsvSslErrorClickListener;
import app.ui.CsvServiceEndedClickListener;
import app.ui.CsvImportCallback;
import app.ui.CsvNetworkErrorClickListener;
import app.ui.ThemedActivity;

import java.util.regex.Pattern;

public class CsvActivity extends ThemedActivity {

    /**
     * Play version from preferences; substituted into the %s slots of scoreUrls.
     */
    public String playVersion;
    /**
     * When true, the next onPause or onResume closes the activity.
     */
    public boolean finished;
    public ProgressBar progressBar;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_csv);
        setTitle("公式CSVインポート");
        WebView webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
        playVersion = MyApp.getPreferences().getString("play_version", "32");
        WebSettings webSettings = webView.getSettings();
        // Local file access is turned off; JavaScript stays on because the sign-in pages need it
        // and onPageFinished uses evaluateJavascript.
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setJavaScriptEnabled(true);
        // Sends a desktop browser user-agent string instead of the WebView's own.
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) "
            + "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/130.0.0.0 Safari/537.36");
        webView.setWebViewClient(new CsvWebViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());
        // This substitution is done in place on this activity's own array, so each visit uses the
        // play version chosen at that time.
        for (int i = 0; i < scoreUrls.length; ++i) {
            scoreUrls[i] = String.format(scoreUrls[i], playVersion);
        }
        // The first scoreUrls entry is the download page; play_style 1 selects style=SP, and any
        // other value selects DP.
        webView.loadUrl(scoreUrls[0] + (MyApp.getPreferences().getInt("play_style", 1) == 1 ? "?style=SP" : "?style=DP"));
    }

    @Override
    public void onPause() {
        if (finished) {
            finish();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (finished) {
            finish();
        }
        super.onResume();
    }

    /**
     * Decides which navigations stay in the WebView, reports load failures and starts the CSV
     * extraction on the download page.
     */
    public class CsvWebViewClient extends WebViewClient {
        /**
         * Holds the enclosing activity; the dialog listeners and CsvImportCallback are constructed
         * with this client rather than with the activity.
         */
        public final CsvActivity activity = CsvActivity.this;

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only a failed host lookup gets the no-connection dialog; any other error shows its
            // description as a toast.
            if (error.getErrorCode() == ERROR_HOST_LOOKUP) {
                try {
                    f_2.a errorDialog = new f_2.a(CsvActivity.this);
                    AlertController.b_2 params = errorDialog.a;
                    params.f = "通信環境がありません";
                    params.g = "OK";
                    params.h = new CsvNetworkErrorClickListener(this);
                    params.n = new CsvNetworkErrorCancelListener(this);
                    errorDialog.f();
                } catch (WindowManager.BadTokenException e) {
                    // The dialog cannot be shown when the activity's window is no longer valid, so
                    // the message falls back to a toast and the activity closes.
                    Toast.makeText(MyApp.getAppContext(), "通信環境がありません", Toast.LENGTH_LONG).show();
                    CsvActivity.this.finish();
                }
            }
            else {
                Toast.makeText(MyApp.getAppContext(), error.getDescription(), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // Only a 404 of the page itself is handled here. Every other HTTP status, and a 404 of
            // an image or other subresource, is ignored.
            if (errorResponse.getStatusCode() != 404 || !request.isForMainFrame()) {
                return;
            }
            try {
                f_2.a errorDialog = new f_2.a(CsvActivity.this);
                AlertController.b_2 params = errorDialog.a;
                params.f = "e-amusementサービスが終了しています。"
                        + "旧作のCSVは手動インポートを使用してください。";
                params.g = "OK";
                params.h = new CsvServiceEndedClickListener(this);
                params.n = new CsvServiceEndedCancelListener(this);
                errorDialog.f();
            } catch (WindowManager.BadTokenException e) {
                Toast.makeText(MyApp.getAppContext(), "e-amusementサービスが終了しています。"
                    + "旧作のCSVは手動インポートを使用してください。", Toast.LENGTH_LONG).show();
                CsvActivity.this.finish();
            }
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError sslError) {
            // Cancelling first means the page is never loaded over a connection that failed
            // validation; the dialog only explains why.
            handler.cancel();
            // The entries follow the order of the SslError constants, so getPrimaryError can index
            // the array directly.
            String[] sslErrorMessage = new String[] {
                "SSL_NOTYETVALID\n証明書はまだ有効ではありません",
                "SSL_EXPIRED\n証明書の有効期限が切れています",
                "SSL_IDMISMATCH\nホスト名の不一致",
                "SSL_UNTRUSTED\n認証局は信頼されていません",
                "SSL_DATE_INVALID\n証明書の日付が無効です",
                "SSL_INVALID\n一般的なエラーが発生しました",
                "SSL_MAX_ERROR\n異なるSSLエラーの数。"
            };
            f_2.a sslErrorDialog = new f_2.a(CsvActivity.this);
            sslErrorDialog.a.d = "SSLエラー";
            int errorNumber = sslError.getPrimaryError();
            AlertController.b_2 params = sslErrorDialog.a;
            params.f = sslErrorMessage[errorNumber];
            params.g = "OK";
            params.h = new CsvSslErrorClickListener(this);
            params.n = new CsvSslErrorCancelListener(this);
            sslErrorDialog.f();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri url = request.getUrl();
            String path = url.toString();
            // The query string is cut off at the last '?' so that the patterns match the bare
            // address; "…/score_download.html?style=DP" becomes "…/score_download.html".
            if (path.lastIndexOf('?') != -1) {
                path = path.substring(0, path.lastIndexOf('?'));
            }
            for (String scoreUrl : scoreUrls) {
                // Each entry is used as an anchored regular expression, which is how the \w+
                // segments match any account path component.
                if (Pattern.compile("^" + scoreUrl + "$").matcher(path).find()) {
                    // A link whose encoded target uses http is rewritten to https and loaded in
                    // the WebView in place of this one.
                    if (url.toString().lastIndexOf("http%3A%2F%2F") != -1) {
                        view.loadUrl(url.toString().replace("http%3A%2F%2F", "https%3A%2F%2F"));

                        return true;
                    }
                    // Returning false lets the WebView load the matching address itself.
                    return false;
                }
            }
            // This address is not in scoreUrls; the login-failure dialog is shown, and the address
            // is still passed to an external viewer below.
            if (path.equals("https://my.konami.net/403")) {
                f_2.a dialog = new f_2.a(CsvActivity.this);
                AlertController.b_2 params = dialog.a;
                params.d = "ログインに失敗しました";
                params.f = "何度も失敗する場合は[設定]>[CSVのインポート方法]"
                    + "から自動以外を選択してください。";
                params.g = "OK";
                params.h = null;
                params.m = false;
                dialog.f();
            }
            // Any address outside the allowed patterns is opened outside the app, and returning
            // true stops the WebView from loading it.
            Intent intent = new Intent(Intent.ACTION_VIEW, url);
            startActivity(intent);

            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // The values are put into the request's header map both before and after the
            // superclass call.
            request.getRequestHeaders().put("sec-ch-ua",
                    "\"Chromium\";v=\"124\", \"Google Chrome\";v=\"124\", \"Not-A.Brand\";v=\"99\"");
            request.getRequestHeaders().put("x-requested-with", null);
            super.shouldInterceptRequest(view, request);
            request.getRequestHeaders().put("sec-ch-ua",
                    "\"Chromium\";v=\"124\", \"Google Chrome\";v=\"124\", \"Not-A.Brand\";v=\"99\"");
            request.getRequestHeaders().put("x-requested-with", null);

            // Returning null lets the WebView perform the load itself.
            return null;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            // The query string is removed the same way as in shouldOverrideUrlLoading before
            // comparing with the download page address.
            String path = url.lastIndexOf('?') != -1 ? url.substring(0, url.lastIndexOf('?')) : url;
            if (path.equals(scoreUrls[0])) {
                // The script evaluates to a two-element array holding the score_data field's value
                // and the download link's file name; the optional chaining yields a missing name
                // instead of an error when no download element exists. The callback receives the
                // result as a JSON string.
                view.evaluateJavascript("[document.getElementById('score_data').value"
                    + ", document.getElementById('download')?.getAttribute('download')]"
                    + ";", new CsvImportCallback(this));
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public class ProgressChromeClient extends WebChromeClient {

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Mirrors the page load progress, from 0 to 100, onto the progress bar that
            // onPageStarted shows and onPageFinished hides.
            progressBar.setProgress(newProgress);
        }
    }

    /**
     * Address patterns allowed inside the WebView. Entries with %s receive the play version in
     * onCreate, and index 0 must remain the download page because onCreate and onPageFinished read
     * it.
     */
    public final String[] scoreUrls = {
        "https://p.eagate.573.jp/game/2dx/%s/djdata/score_download.html",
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
        "https://p.eagate.573.jp/game/2dx/%s/error/error.html"
    };
}
