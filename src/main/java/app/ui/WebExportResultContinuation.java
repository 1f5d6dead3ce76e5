/*
 * A single shared Task continuation that returns the a field of the task's d.c.b.a0.w result, cast
 * to String.
 */
package app.ui;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

public final class WebExportResultContinuation implements Continuation<d.c.b.a0.w, String> {
    public static final WebExportResultContinuation INSTANCE = new WebExportResultContinuation();

    @Override // com.google.android.gms.tasks.Continuation
    public final String then(Task<d.c.b.a0.w> task) {
        // getResult rethrows when the task failed, so the chained task fails as well.
        return (String) task.getResult().a;
    }
}
