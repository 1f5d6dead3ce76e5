// Stand-in for FirebaseFunctions (obfuscated name d.c.b.a0.n). There is no cloud here: a callable
// is answered by the local replacement of the function (server.ImportRecordFunction for
// "importRecord-app"), from the request and the caller's uid. Calls run on d_4, the main thread.
package d.c.b.a0;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;

import java.util.concurrent.Executor;

import d.c.b.j;
import server.ImportRecordFunction;

public class n {
    /** "Security provider installed": complete from the start, so call chains start at once. */
    public static final TaskCompletionSource<Void> i = new TaskCompletionSource<>();

    static {
        i.setResult(null);
    }

    /** Executor the call chain runs on. */
    public Executor d_4 = command -> new Handler(Looper.getMainLooper()).post(command);
    public final j app;

    public n(j app, String region) {
        this.app = app;
    }

    /** The caller's uid as the server sees it: the current Firebase user, or null. */
    public Task<String> callerUid() {
        d.c.b.t.o user = FirebaseAuth.getInstance(app).f;
        return Tasks.forResult(user == null ? null : user.t());
    }

    /** Calls the named function with the data (sent as JSON text) for the given caller. */
    public Task<w> call(String name, Object data, u options, String uid) {
        if (!"importRecord-app".equals(name)) {
            return Tasks.forException(new o("Function not found: " + name, o.Code.NOT_FOUND, null));
        }
        try {
            return Tasks.forResult(new w(ImportRecordFunction.call(uid, String.valueOf(data))));
        } catch (ImportRecordFunction.Failure e) {
            return Tasks.forException(new o(e.getMessage(), o.Code.valueOf(e.status), null));
        } catch (RuntimeException e) {
            return Tasks.forException(new o("INTERNAL", o.Code.INTERNAL, String.valueOf(e)));
        }
    }
}
