// Stand-in for Firebase Functions' call-context step (obfuscated name d.c.b.a0.g_2): after the
// provider task, it yields the caller's uid for the call that follows.
package d.c.b.a0;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class g_2 implements Continuation<Void, Task<String>> {
    private final n functions;

    public g_2(n functions) {
        this.functions = functions;
    }

    @Override
    public Task<String> then(Task<Void> task) {
        if (!task.isSuccessful()) {
            return Tasks.forException(task.getException());
        }
        return functions.callerUid();
    }
}
