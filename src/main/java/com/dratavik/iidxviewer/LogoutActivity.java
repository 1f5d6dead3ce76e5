/*
 * Shows a logout screen that loads a fixed HTTPS logout page in an embedded WebView with
 * JavaScript and file access turned off. onCreate sets up the view and the progress bar, then
 * passes page events to two inner clients that share the activity's progressBar field. The
 * WebViewClient shows the bar when a page starts and hides it when it finishes, while the
 * WebChromeClient feeds it load progress. Main-page load failures and certificate errors are
 * reported in dialogs, and any navigation the page tries to make is sent out as a view intent
 * instead of being loaded here.
 */
package com.dratavik.iidxviewer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertController;

import app.ui.LogoutNetworkErrorCancelListener;
import app.ui.LogoutSslErrorCancelListener;
import app.ui.LogoutNetworkErrorClickListener;
import app.ui.LogoutSslErrorClickListener;
import app.ui.ThemedActivity;

import c.b.c.f_2;

public class LogoutActivity extends ThemedActivity {

    /**
     * Assigned in onCreate before loadUrl, so it is set by the time either client's callbacks use
     * it.
     */
    public ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_csv);
        setTitle("ログアウト");
        WebView webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(false);
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        webView.setWebViewClient(new LogoutWebViewClient()); //外部ブラウザに送る
        webView.setWebChromeClient(new ProgressChromeClient()); //進捗バー
        webView.loadUrl("https://p.eagate.573.jp/gate/p/logout.html");
    }

    public class LogoutWebViewClient extends WebViewClient {
        public final LogoutActivity activity = LogoutActivity.this;

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {
            // This fires for any failed resource; only a failed main page gets the dialog.
            if (!request.isForMainFrame()) {
                return;
            }
            f_2.a builder = new f_2.a(LogoutActivity.this);
            AlertController.b_2 params = builder.a;
            params.f = "通信環境がありません";
            params.g = "OK";
            params.h = new LogoutNetworkErrorClickListener(this);
            params.n = new LogoutNetworkErrorCancelListener(this);
            builder.f();
        }

        @Override
        public void onReceivedSslError(WebView view,
                                       SslErrorHandler handler, SslError error) {
            // Cancelling stops the load instead of continuing past the certificate problem, so the
            // dialog only reports the failure.
            handler.cancel();
            String[] errorTexts = {"SSL_NOTYETVALID\n証明書はまだ有効ではありません",
                    "SSL_EXPIRED\n証明書の有効期限が切れています",
                    "SSL_IDMISMATCH\nホスト名の不一致",
                    "SSL_UNTRUSTED\n認証局は信頼されていません",
                    "SSL_DATE_INVALID\n証明書の日付が無効です",
                    "SSL_INVALID\n一般的なエラーが発生しました",
                    "SSL_MAX_ERROR\n異なるSSLエラーの数。"
            };
            f_2.a builder = new f_2.a(LogoutActivity.this);
            builder.a.d = "SSLエラー";
            // The array order must follow SslError's numeric constants. For example, SSL_EXPIRED
            // is 1, so it selects the second entry.
            String errorText = errorTexts[error.getPrimaryError()];
            AlertController.b_2 params = builder.a;
            params.f = errorText;
            params.g = "OK";
            params.h = new LogoutSslErrorClickListener(this);
            params.n = new LogoutSslErrorCancelListener(this);
            builder.f();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Hidden again by onPageFinished, so the bar is visible only while a page is loading.
            progressBar.setVisibility(View.VISIBLE);
        }

        // 遷移先のURLは外部ブラウザで開く
        @Override
        public boolean shouldOverrideUrlLoading(WebView view,
                                                WebResourceRequest request) {
            String url = request.getUrl().toString();
            Intent intent =
                    new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
            // Returning true stops the WebView from loading the URL itself, so the current page
            // stays put while another app opens the link.
            return true;
        }
    }

    public class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            // WebView reports progress as a value from 0 to 100.
            progressBar.setProgress(progress);
        }
    }

}
