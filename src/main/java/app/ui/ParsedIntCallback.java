package app.ui;

import android.webkit.ValueCallback;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * onReceiveValue() で受け取った値を数値に変換し、すべての結果が出揃ったら callback に渡してキャッシュに保存する。
 */
public final class ParsedIntCallback implements ValueCallback {
    public final WebViewHelper.TextageWebViewClient loader;
    public final int[] results;
    public final int index;
    public final AtomicInteger counter;

    public ParsedIntCallback(WebViewHelper.TextageWebViewClient loader, int[] results, int index, AtomicInteger counter) {
        this.loader = loader;
        this.results = results;
        this.index = index;
        this.counter = counter;
    }

    @Override
    public final void onReceiveValue(Object s) {
        // Each script result fills its own slot, and a non-numeric value throws
        // NumberFormatException.
        results[index] = Integer.parseInt((String) s);
        WebViewHelper helper = loader.helper;
        // The shared counter reaches flagScripts.length only after every slot is filled. The
        // same array goes to the callback and to the cache under musicId. When callback is null,
        // the counter is not advanced.
        if (helper.callback != null && counter.incrementAndGet() == WebViewHelper.flagScripts.length) {
            helper.callback.onReceiveValue(results);
            WebViewHelper.noteCountCache.put(helper.song.musicId, results);
        }
    }
}
