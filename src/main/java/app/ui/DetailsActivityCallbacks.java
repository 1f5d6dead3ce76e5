/*
 * Holds the DetailsActivity it was created for and implements ThemedActivity.ViewTreeHolder,
 * adding no behavior of its own.
 */
package app.ui;

import com.dratavik.iidxviewer.DetailsActivity;

public final class DetailsActivityCallbacks implements ThemedActivity.ViewTreeHolder {
    public final DetailsActivity activity;

    public DetailsActivityCallbacks(DetailsActivity activity) {
        this.activity = activity;
    }
}
