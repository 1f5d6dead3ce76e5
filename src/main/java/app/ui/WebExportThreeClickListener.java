package app.ui;

import android.content.DialogInterface;

import com.dratavik.iidxviewer.WebExportActivity;

import org.json.JSONException;

public final class WebExportThreeClickListener implements DialogInterface.OnClickListener {
    public final WebExportActivity.ClickHandler owner;

    public WebExportThreeClickListener(WebExportActivity.ClickHandler owner) {
        this.owner = owner;
    }

    /**
     * Exports with mode flag 3. A JSONException from the export is caught and dropped without
     * feedback.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        WebExportActivity.ClickHandler handler = this.owner;

        int modeFlag = 3;

        try {
            handler.activity.exportData(modeFlag);
        } catch (JSONException e) { }
    }
}
