/*
 * Clickable text span that opens DataExportActivity when tapped. The stored main activity serves
 * both as the intent's context and as the activity that starts it.
 */
package app.ui;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.dratavik.iidxviewer.DataExportActivity;
import com.dratavik.iidxviewer.MainActivity;

public class DataExportSpan extends ClickableSpan {
    public final MainActivity activity;

    public DataExportSpan(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        Intent exportIntent = new Intent(activity, DataExportActivity.class);
        activity.startActivity(exportIntent);
    }
}
