/*
 * Dialog button handler that shows a long toast and then starts the ShareImageTask it was built
 * with. Which button was pressed is ignored.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import com.dratavik.iidxviewer.ListActivity;

public final class ImageGenerateListener implements DialogInterface.OnClickListener {
    public final ListActivity activity;
    public final ShareImageTask task;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Toast.makeText(activity, "画像生成中です", Toast.LENGTH_LONG).show();
        task.execute();
    }

    public ImageGenerateListener(ListActivity listActivity, ShareImageTask asyncTask) {
        activity = listActivity;
        task = asyncTask;
    }
}
