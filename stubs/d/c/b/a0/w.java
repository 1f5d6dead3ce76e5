// Stand-in for Firebase Functions' HttpsCallableResult (obfuscated name d.c.b.a0.w).
package d.c.b.a0;

public class w {
    /** The data the function returned. */
    public final Object a;

    public w(Object a) {
        this.a = a;
    }
}
