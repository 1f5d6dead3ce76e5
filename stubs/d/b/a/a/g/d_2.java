// Stand-in for MPAndroidChart's Highlight (obfuscated name d.b.a.a.g.d_2): the entry a tap selected.
package d.b.a.a.g;

public class d_2 {
    public final float x;
    public final float y;
    /** Index of the data set (line sets first, then bar sets). */
    public final int dataSetIndex;

    public d_2(float x, float y, int dataSetIndex) {
        this.x = x;
        this.y = y;
        this.dataSetIndex = dataSetIndex;
    }
}
