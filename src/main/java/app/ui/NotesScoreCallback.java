/*
 * Takes the result of a first script evaluation and stores it on the helper as lastScript. Unless
 * the result is null, it then runs every flag script against that script in the same WebView. Each
 * run is handed a ParsedIntCallback that shares one results array and one counter, along with its
 * own index.
 */
package app.ui;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.concurrent.atomic.AtomicInteger;

public final class NotesScoreCallback implements ValueCallback {
    public final WebViewHelper.TextageWebViewClient owner;
    public final WebView webView;

    public NotesScoreCallback(WebViewHelper.TextageWebViewClient owner, WebView webView) {
        this.owner = owner;
        this.webView = webView;
    }

    @Override
    public final void onReceiveValue(Object value) {
        String script = (String) value;
        owner.helper.lastScript = script;
        // evaluateJavascript reports a null or undefined result as the text "null", and in that
        // case no follow-up runs.
        if (!script.equals("null")) {
            int[] results = new int[WebViewHelper.flagScripts.length];
            final AtomicInteger counter = new AtomicInteger();

            for (int i = 0; i < WebViewHelper.flagScripts.length; ++i) {
                // Each run sets notes to 0, appends lastScript to the page as a script element,
                // and returns notes as its value.
                webView.evaluateJavascript(
                        WebViewHelper.flagScripts[i] + " notes = 0;var script = document.createElement('script');script.innerHTML = "
                                + owner.helper.lastScript + ";document.body.appendChild(script);notes;",
                        new ParsedIntCallback(owner, results, i, counter));

            }
        }
    }
}
