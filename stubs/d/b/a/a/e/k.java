// Stand-in for MPAndroidChart's CombinedData (obfuscated name d.b.a.a.e.k): line data and bar data.
package d.b.a.a.e;

public class k {
    /** Line data. */
    public n j;
    /** Bar data. */
    public a k;
    /** Largest x of all entries. */
    public float c;
    /** Smallest x of all entries. */
    public float xMin;

    /** Recomputes the bounds after the data changed. */
    public void l() {
        boolean any = false;
        for (ChartData<?> data : new ChartData<?>[] {j, k}) {
            if (data == null) {
                continue;
            }
            data.b();
            for (DataSet<?> set : data.i) {
                if (!set.entries.isEmpty()) {
                    c = any ? Math.max(c, data.xMax) : data.xMax;
                    xMin = any ? Math.min(xMin, data.xMin) : data.xMin;
                    any = true;
                    break;
                }
            }
        }
        if (!any) {
            c = xMin = 0f;
        }
    }
}
