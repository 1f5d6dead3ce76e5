// Stand-in for Play services' GoogleSignInClient (obfuscated name d.c.a.b.b.a.d.a): holds the
// context (a_4) and options (d_4) the app builds its sign-in intent from. c() reports mode 4, for
// which the app starts the sign-in intent of d.c.a.b.b.a.d.c.m unchanged.
package d.c.a.b.b.a.d;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class a {
    public final Context a_4;
    public final GoogleSignInOptions d_4;

    public a(Activity activity, GoogleSignInOptions options) {
        this.a_4 = activity;
        this.d_4 = options;
    }

    /** The sign-in implementation mode (1..4). */
    public int c() {
        return 4;
    }

    /** signOut: the client keeps no account (it comes back in the result Intent), so it only completes. */
    public Task<Void> b() {
        return Tasks.forResult(null);
    }
}
