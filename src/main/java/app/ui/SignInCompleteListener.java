/*
 * Runs when a Play services sign-in task completes. A failure is logged with its exception under
 * the tag "IIDX", and on success or failure the activity's updateUI() is called.
 */
package app.ui;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.dratavik.iidxviewer.WebExportActivity;

/**
 * ログイン完了時に callback が実行される。
 */
public class SignInCompleteListener implements OnCompleteListener<Object> {
    public final WebExportActivity activity;

    public SignInCompleteListener(WebExportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Task<Object> task) {
        if (!task.isSuccessful()) {
            Log.w("IIDX", "signInWithCredential:failure", task.getException());
        }

        activity.updateUI();
    }
}
