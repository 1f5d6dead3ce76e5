package app.ui;

import android.webkit.ValueCallback;

import com.dratavik.iidxviewer.DetailsActivity;

public final class DetailsScoresCallback implements ValueCallback {
    public final DetailsActivity activity;

    public DetailsScoresCallback(DetailsActivity activity) {
        this.activity = activity;
    }

    /**
     * The value must be an int[]; any other type throws ClassCastException before updateTextageButton runs.
     */
    @Override
    public final void onReceiveValue(Object value) {
        DetailsActivity activity = this.activity;

        activity.noteCounts = (int[]) value;
        activity.updateTextageButton();
    }
}
