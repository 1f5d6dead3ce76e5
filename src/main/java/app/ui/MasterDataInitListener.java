/*
 * Once the watched task completes, whether or not it succeeded, this checks the master_data_hash
 * preference. Only when it is empty or unset does it start MyApp.remoteConfig.initialize() and
 * hand that task's completion to MasterDataDownloadListener.
 */
package app.ui;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.dratavik.iidxviewer.MainActivity;
import com.dratavik.iidxviewer.MyApp;

public final class MasterDataInitListener implements OnCompleteListener {

    public final MainActivity activity;

    public MasterDataInitListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete(Task task) {
        MainActivity activity = this.activity;
        if (activity.pref.getString("master_data_hash", "").equals("")) {
            MyApp.remoteConfig.initialize().addOnCompleteListener(new MasterDataDownloadListener(activity));
        }
    }
}
