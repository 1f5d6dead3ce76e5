// Stand-in for Play Core's AppUpdateInfo (obfuscated name d.c.a.d.a.a.a).
package d.c.a.d.a.a;

public class a {
    /** Update availability: 1 not available, 2 available. */
    public final int a;
    /** Update priority, 0..5. */
    public final int b;

    public a(int a, int b) {
        this.a = a;
        this.b = b;
    }
}
