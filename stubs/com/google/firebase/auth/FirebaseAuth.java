// Stand-in for Firebase Auth (FirebaseAuth): one per FirebaseApp. Signing in with a Google
// credential reads the account id ("sub") and name ("name") from the credential's ID token (the
// unsigned JWT made by the GoogleSignInAccount stand-in) and makes them the current user.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONObject;

import d.c.b.j;
import d.c.b.t.o;
import d.c.b.t.r;

public class FirebaseAuth {
    /** The current user, or null. */
    public volatile o f;

    public static FirebaseAuth getInstance(j app) {
        return app.d_4.a(FirebaseAuth.class);
    }

    /** signInWithCredential: succeeds with the new current user, or fails on an unreadable token. */
    public Task<o> b(r credential) {
        try {
            String[] parts = credential.idToken.split("\\.");
            JSONObject claims = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
            o user = new o(claims.getString("sub"), claims.optString("name", null));
            f = user;
            return Tasks.forResult(user);
        } catch (Exception e) {
            return Tasks.forException(new IllegalArgumentException("The supplied auth credential is malformed", e));
        }
    }

    /** signOut. */
    public void c() {
        f = null;
    }
}
