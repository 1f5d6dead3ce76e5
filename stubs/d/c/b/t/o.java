// Stand-in for Firebase Auth's FirebaseUser (obfuscated name d.c.b.t.o): the signed-in user.
package d.c.b.t;

public class o {
    private final String uid;
    private final String displayName;

    public o(String uid, String displayName) {
        this.uid = uid;
        this.displayName = displayName;
    }

    /** getDisplayName. */
    public String p() {
        return displayName;
    }

    /** getUid. */
    public String t() {
        return uid;
    }

    @Override
    public String toString() {
        return "FirebaseUser{uid=" + uid + ", name=" + displayName + "}";
    }
}
