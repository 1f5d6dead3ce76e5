// Stand-in for Firebase Functions' call step (obfuscated name d.c.b.a0.f_2): performs the callable
// with the uid from the previous step.
package d.c.b.a0;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class f_2 implements Continuation<String, Task<w>> {
    private final n functions;
    private final String name;
    private final Object data;
    private final u options;

    public f_2(n functions, String name, Object data, u options) {
        this.functions = functions;
        this.name = name;
        this.data = data;
        this.options = options;
    }

    @Override
    public Task<w> then(Task<String> task) {
        if (!task.isSuccessful()) {
            return Tasks.forException(task.getException());
        }
        return functions.call(name, data, options, task.getResult());
    }
}
