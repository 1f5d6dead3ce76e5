// Stand-in for MPAndroidChart's MPPointF (obfuscated name d.b.a.a.m.d_2): a point, used as the marker offset.
package d.b.a.a.m;

public class d_2 {
    public float x;
    public float y;

    public d_2(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
