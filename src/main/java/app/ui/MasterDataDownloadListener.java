/*
 * When a Google Play services task completes, starts an UpdateMasterDataTask on the stored
 * MainActivity, passing its options menu.
 */
package app.ui;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.dratavik.iidxviewer.MainActivity;

import java.util.Objects;

public final class MasterDataDownloadListener implements OnCompleteListener {

    public final MainActivity activity;

    public MasterDataDownloadListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete(Task task) {
        MainActivity activity = this.activity;
        Objects.requireNonNull(activity);
        // The task's result is never read, so the update runs after success and failure alike.
        new UpdateMasterDataTask(activity, activity.optionsMenu).execute(new Void[0]);
    }
}
