// Stand-in for Firebase Auth's GoogleAuthCredential (obfuscated name d.c.b.t.r): a Google ID token
// (and access token) to sign in with.
package d.c.b.t;

public class r {
    public final String idToken;
    public final String accessToken;

    public r(String idToken, String accessToken) {
        this.idToken = idToken;
        this.accessToken = accessToken;
    }
}
