/*
 * Clickable text span that opens WebExportActivity when tapped. The stored main activity serves
 * both as the intent's context and as the activity that starts it.
 */
package app.ui;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.dratavik.iidxviewer.MainActivity;
import com.dratavik.iidxviewer.WebExportActivity;

public class WebExportSpan extends ClickableSpan {
    public final MainActivity activity;

    public WebExportSpan(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        Intent webExportIntent = new Intent(activity, WebExportActivity.class);
        activity.startActivity(webExportIntent);
    }
}
