// Stand-in for Play services' GoogleSignInResult (obfuscated name d.c.a.b.b.a.d.b_2).
package d.c.a.b.b.a.d;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public class b_2 {
    public final Status n;
    public final GoogleSignInAccount o;

    public b_2(GoogleSignInAccount account, Status status) {
        this.o = account;
        this.n = status;
    }
}
