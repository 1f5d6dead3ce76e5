// Stand-in for MPAndroidChart's PieData (obfuscated name d.b.a.a.e.q): holds the one pie data set.
package d.b.a.a.e;

public class q {
    public final r set;

    public q(r set) {
        this.set = set;
    }
}
