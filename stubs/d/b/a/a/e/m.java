// Stand-in for MPAndroidChart's Entry (obfuscated name d.b.a.a.e.m): an x, y point.
package d.b.a.a.e;

public class m {
    /** x, writable (the app moves bars into their group). */
    public float p;
    public float y;

    public m(float x, float y) {
        this.p = x;
        this.y = y;
    }

    /** x. */
    public float j() {
        return p;
    }

    /** y. */
    public float b() {
        return y;
    }
}
