// Stand-in for MPAndroidChart's BarEntry (obfuscated name d.b.a.a.e.c_2).
package d.b.a.a.e;

public class c_2 extends m {
    public c_2(float x, float y) {
        super(x, y);
    }
}
