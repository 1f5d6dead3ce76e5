// Stand-in for MPAndroidChart's LegendEntry (obfuscated name d.b.a.a.d.f_2).
package d.b.a.a.d;

public class f_2 {
    /** Label. */
    public String a;
    /** Form drawn before the label. */
    public e_2.b_2 b = e_2.b_2.SQUARE;
    /** Colour. */
    public int f;
}
