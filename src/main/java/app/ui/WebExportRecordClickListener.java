package app.ui;

import android.content.DialogInterface;

import com.dratavik.iidxviewer.WebExportActivity;

import org.json.JSONException;

public final class WebExportRecordClickListener implements DialogInterface.OnClickListener {
    public final WebExportActivity.ClickHandler owner;

    public WebExportRecordClickListener(WebExportActivity.ClickHandler owner) {
        this.owner = owner;
    }

    /**
     * Exports the records and memos. A JSONException from the export is caught and dropped without
     * feedback.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            this.owner.activity.exportData(WebExportActivity.EXPORT_RECORD | WebExportActivity.EXPORT_MEMO);
        } catch (JSONException e) { }
    }
}
