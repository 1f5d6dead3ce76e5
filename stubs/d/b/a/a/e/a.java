// Stand-in for MPAndroidChart's BarData (obfuscated name d.b.a.a.e.a): bar sets and the bar width.
package d.b.a.a.e;

public class a extends ChartData<b_2> {
    /** Bar width in x units. */
    public float j = 0.85f;

    /** The set with the most entries. */
    public b_2 h() {
        b_2 most = null;
        for (b_2 set : i) {
            if (most == null || set.P() > most.P()) {
                most = set;
            }
        }
        return most;
    }
}
