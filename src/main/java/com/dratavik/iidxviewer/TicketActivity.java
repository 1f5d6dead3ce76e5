/*
 * Imports owned tickets by loading a game data page in an embedded WebView and letting the user
 * sign in there when redirected. TicketWebViewClient keeps navigation inside the allowed URL
 * patterns in urls and opens anything else in an external app. It runs a script once the ticket
 * page finishes loading and passes the result to TicketImportCallback. saveTickets then rewrites
 * the ticket table from the shared tickets list. Dialogs or toasts report network, HTTP 404 and
 * SSL failures.
 */
package com.dratavik.iidxviewer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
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

import app.ui.ThemedActivity;
import app.ui.TicketServiceEndedCancelListener;
import app.ui.TicketSslErrorCancelListener;
import app.ui.TicketNetworkErrorCancelListener;
import app.ui.TicketNetworkErrorClickListener;
import app.ui.TicketServiceEndedClickListener;
import app.ui.TicketSslErrorClickListener;
import app.ui.TicketImportCallback;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;
import java.util.regex.Pattern;

public class TicketActivity extends ThemedActivity {

    /**
     * Set in onCreate and used by both clients; the clients assume onCreate has already run.
     */
    public WebView webView;
    public ProgressBar progressBar;
    /**
     * Read from preferences and substituted into every %s in urls, so the data page and error page
     * follow the chosen version.
     */
    public String playVersion;
    /**
     * After onCreate, entry 0 is the exact URL compared in onPageFinished, and every entry is also
     * used as a regular expression in shouldOverrideUrlLoading. That is why some entries contain
     * \w+ segments; String.format leaves them untouched because they hold no format specifier.
     */
    public final String[] urls = new String[] {
            "https://p.eagate.573.jp/game/2dx/%s/djdata/random_lane/index.html",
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
    /**
     * Only read once, for the first page query in onCreate.
     */
    public int pageIndex = 0;
    /**
     * Each entry is read by saveTickets as index 0 lane text and index 1 a yyyy/MM/dd date string;
     * entries are added outside this class.
     */
    public LinkedList<ArrayList<String>> tickets = new LinkedList<>();

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_csv);
        setTitle("所持チケットインポート");

        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
        playVersion = MyApp.getPreferences().getString("play_version", "32");

        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setJavaScriptEnabled(true);
        // The site sees a desktop Chrome user agent rather than the WebView default.
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/130.0.0.0 Safari/537.36");

        webView.setWebViewClient(new TicketWebViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());

        // Formatting must happen before the first load and before any client callback compares
        // against urls.
        for (int i = 0; i < urls.length; i++) {
            urls[i] = String.format(urls[i], playVersion);
        }
        webView.loadUrl(urls[0] + "?page=" + pageIndex);
    }

    /**
     * Static and given the activity, so a callback can run it with just a reference to the
     * activity.
     */
    public static void saveTickets(TicketActivity activity) {
        SQLiteDatabase db = MyApp.getDbHelper().getWritableDatabase();
        // Drop, create and inserts share one transaction, so the table holds only the rows from
        // the current import.
        db.beginTransaction();
        try {
            // The drop fails when no ticket table exists yet; that case is swallowed so the create
            // below still runs.
            db.execSQL("DROP TABLE ticket");
        } catch(SQLiteException e) {
            // table may not exist yet
        }
        db.execSQL("CREATE TABLE ticket (lane TEXT,date INTEGER)");
        SQLiteStatement statement = db.compileStatement("INSERT INTO ticket (lane, date) VALUES (?, ?)");
        for (ArrayList<String> ticket : activity.tickets) {
            try {
                // Parses in the device default time zone, so the stored millisecond value is local
                // midnight of that day.
                SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPANESE);
                long date = format.parse(ticket.get(1)).getTime();
                statement.bindString(1, ticket.get(0));
                statement.bindLong(2, date);
                statement.executeInsert();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();

    }

    public class TicketWebViewClient extends WebViewClient {
        public final TicketActivity activity = TicketActivity.this;

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Puts Chrome client hint values into the request's header map and nulls
            // x-requested-with, both before and after the base call. Returning null lets the
            // WebView perform the load itself.
            request.getRequestHeaders().put("sec-ch-ua", "\"Chromium\";v=\"124\", \"Google Chrome\";v=\"124\", \"Not-A.Brand\";v=\"99\"");
            request.getRequestHeaders().put("x-requested-with", null);
            super.shouldInterceptRequest(view, request);
            request.getRequestHeaders().put("sec-ch-ua", "\"Chromium\";v=\"124\", \"Google Chrome\";v=\"124\", \"Not-A.Brand\";v=\"99\"");
            request.getRequestHeaders().put("x-requested-with", null);
            return null;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            String url = uri.toString();

            if (url.lastIndexOf('?') != -1) {
                url = url.substring(0, url.lastIndexOf('?'));
            }
            for (String regex: TicketActivity.this.urls) {
                if (Pattern.compile("^" + regex + "$").matcher(url).find()) {
                    if (uri.toString().lastIndexOf("http%3A%2F%2F") != -1) {
                        view.loadUrl(uri.toString().replace("http%3A%2F%2F", "https%3A%2F%2F"));
                        return true;
                    }
                    return false;
                }
            }
            // Any URL matching no pattern leaves the WebView and is handed to whichever app
            // handles ACTION_VIEW.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            // Query stripping mirrors shouldOverrideUrlLoading, so a paged URL such as
            // index.html?page=0 still equals urls[0].
            if (url.lastIndexOf('?') != -1) {
                url = url.substring(0, url.lastIndexOf('?'));
            }
            if (url.equals(urls[0])) {
                // The script evaluates to a two-element array: the amount text or null, and a list
                // of [first cell, second cell] text pairs per ticket row or null. Each element is
                // null when its element id is absent from the page.
                String js = "" +
                        "[" +
                        "document.getElementById('ticket-amount')" +
                        "?document.getElementById('ticket-amount').children[0].children[1].innerText:null" +
                        "," +
                        "document.getElementById('ticket-list')" +
                        "?Array.from(document.getElementById('ticket-list').children).map(e=>[e.children[0].innerText,e.children[1].innerText])" +
                        ":null" +
                        "];";
                view.evaluateJavascript(js, new TicketImportCallback(this));
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only a DNS lookup failure gets the blocking dialog; any other error just shows its
            // description in a toast.
            if (error.getErrorCode() == WebViewClient.ERROR_HOST_LOOKUP) {
                try {
                    f_2.a builder = new f_2.a(TicketActivity.this);
                    AlertController.b_2 params = builder.a;
                    params.f = "通信環境がありません";
                    params.g = "OK";
                    params.h = new TicketNetworkErrorClickListener(this);
                    params.n = new TicketNetworkErrorCancelListener(this);
                    builder.f();
                } catch (WindowManager.BadTokenException ignored) {
                    Toast.makeText(MyApp.getAppContext(), "通信環境がありません", Toast.LENGTH_LONG).show();
                    TicketActivity.this.finish();
                }
            } else {
                Toast.makeText(MyApp.getAppContext(), error.getDescription(), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            switch (errorResponse.getStatusCode()) {
                // A 404 of the page itself is reported as the service having ended; a failed
                // subresource is not.
                case HttpURLConnection.HTTP_NOT_FOUND:
                    // Only a 404 on the main page shows the service-ended message; every other
                    // status code is ignored.
                    if (!request.isForMainFrame()) {
                        break;
                    }
                    try {
                        f_2.a builder = new f_2.a(TicketActivity.this);
                        AlertController.b_2 params = builder.a;
                        params.f = "e-amusementサービスが終了しています。";
                        params.g = "OK";
                        params.h = new TicketServiceEndedClickListener(this);
                        params.n = new TicketServiceEndedCancelListener(this);
                        builder.f();
                    } catch (WindowManager.BadTokenException ignored) {
                        Toast.makeText(MyApp.getAppContext(), "e-amusementサービスが終了しています。", Toast.LENGTH_LONG).show();
                        TicketActivity.this.finish();
                    }
                default:
                    break;
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The load is always cancelled before the dialog appears, so the page never proceeds
            // past a certificate error.
            handler.cancel();
            final String[] errorMessages = {
                    "SSL_NOTYETVALID" + "\n" + "証明書はまだ有効ではありません",
                    "SSL_EXPIRED" + "\n" + "証明書の有効期限が切れています",
                    "SSL_IDMISMATCH" + "\n" + "ホスト名の不一致",
                    "SSL_UNTRUSTED" + "\n" + "認証局は信頼されていません",
                    "SSL_DATE_INVALID" + "\n" + "証明書の日付が無効です",
                    "SSL_INVALID" + "\n" + "一般的なエラーが発生しました",
                    "SSL_MAX_ERROR" + "\n" + "異なるSSLエラーの数。"
            };
            f_2.a builder = new f_2.a(TicketActivity.this);
            builder.a.d = "SSLエラー";
            AlertController.b_2 params = builder.a;
            // The message is chosen by indexing with the primary error code, so the array order
            // must follow the SslError constants from 0 upward.
            params.f = errorMessages[error.getPrimaryError()];
            params.g = "OK";
            params.h = new TicketSslErrorClickListener(this);
            params.n = new TicketSslErrorCancelListener(this);
            builder.f();
        }
    }

    public class ProgressChromeClient extends WebChromeClient {

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress percentage goes straight to the bar; onPageStarted and onPageFinished
            // control whether the bar is visible.
            progressBar.setProgress(newProgress);
        }

    }
}
