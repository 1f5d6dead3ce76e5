// Stand-in for MPAndroidChart's PieEntry (obfuscated name d.b.a.a.e.s): a slice value (kept as y) and its label.
package d.b.a.a.e;

public class s extends m {
    /** Slice label. */
    public String q;

    public s(float value, String label) {
        super(0f, value);
        this.q = label;
    }
}
