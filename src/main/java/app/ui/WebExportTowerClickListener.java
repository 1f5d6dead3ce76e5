package app.ui;

import android.content.DialogInterface;

import com.dratavik.iidxviewer.WebExportActivity;

import org.json.JSONException;

public final class WebExportTowerClickListener implements DialogInterface.OnClickListener {
    public final WebExportActivity.ClickHandler owner;

    public WebExportTowerClickListener(WebExportActivity.ClickHandler owner) {
        this.owner = owner;
    }

    /**
     * Exports the tower data. A JSONException from the export is caught and dropped, so the
     * dialog reports no error.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            this.owner.activity.exportData(WebExportActivity.EXPORT_TOWER);
        } catch (JSONException e) { }
    }
}
