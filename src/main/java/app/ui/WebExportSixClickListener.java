package app.ui;

import android.content.DialogInterface;

import com.dratavik.iidxviewer.WebExportActivity;

import org.json.JSONException;

public final class WebExportSixClickListener implements DialogInterface.OnClickListener {
    public final WebExportActivity.ClickHandler owner;

    public WebExportSixClickListener(WebExportActivity.ClickHandler owner) {
        this.owner = owner;
    }

    /**
     * Exports with mode flag 4. A JSONException from the export is caught and dropped, so the
     * dialog reports no error.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        WebExportActivity.ClickHandler handler = this.owner;

        int modeFlag = 4;

        try {
            handler.activity.exportData(modeFlag);
        } catch (JSONException e) { }
    }
}
