// Stand-in for Play services' sign-in intent helper (obfuscated name d.c.a.b.b.a.d.c.m): makes the
// Intent for the Google sign-in screen. Its result Intent carries the extras "googleSignInAccount"
// (GoogleSignInAccount) and "googleSignInStatus" (Status).
package d.c.a.b.b.a.d.c;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public class m {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final d.c.a.b.e.o.a a = new d.c.a.b.e.o.a("GoogleSignInCommon");

    public static Intent a(Context context, GoogleSignInOptions options) {
        a.a("getSignInIntent()");
        return new Intent(ACTION_SIGN_IN).putExtra("serverClientId", options.t);
    }
}
