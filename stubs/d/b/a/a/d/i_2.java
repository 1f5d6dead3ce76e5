// Stand-in for MPAndroidChart's XAxis (obfuscated name d.b.a.a.d.i_2).
package d.b.a.a.d;

public class i_2 extends d.b.a.a.d.a {
    /** Label position. */
    public enum a { BOTTOM }

    public a G = a.BOTTOM;
    /** Center labels in their slot (between grid lines), as for grouped bars. */
    public boolean u;
}
