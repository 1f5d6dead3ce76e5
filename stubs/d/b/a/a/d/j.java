// Stand-in for MPAndroidChart's YAxis (obfuscated name d.b.a.a.d.j); its enum a is the axis dependency.
package d.b.a.a.d;

public class j extends d.b.a.a.d.a {
    /** Axis dependency: which Y axis a data set is drawn against. */
    public enum a { LEFT, RIGHT }

    /** Kept as the app sets it (on the left axis only); the stand-in does not read it. */
    public boolean G;
    /** The side this axis stands on. */
    public final a side;

    public j(a side) {
        this.side = side;
    }
}
