// Stand-in for Play Core's AppUpdateManager (obfuscated name d.c.a.d.a.a.b_2): there is no store
// here, so the update check always answers that no update is available.
package d.c.a.d.a.a;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class b_2 {
    /** getAppUpdateInfo. */
    public Task<a> a() {
        return Tasks.forResult(new a(1, 0));
    }
}
