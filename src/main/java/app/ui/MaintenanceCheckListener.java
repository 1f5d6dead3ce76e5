/*
 * Completion listener kept as one shared static instance. When the task finishes, it calls
 * isSuccessful on the task and reads the maintenanceMode boolean from MyApp.remoteConfig.
 */
package app.ui;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.dratavik.iidxviewer.MyApp;

public final class MaintenanceCheckListener implements OnCompleteListener {
    public static final MaintenanceCheckListener instance = new MaintenanceCheckListener();

    @Override
    public final void onComplete(Task task) {
        task.isSuccessful();
        MyApp.remoteConfig.getBoolean("maintenanceMode");
    }
}
