// Stand-in for Play Core's AppUpdateManager component (obfuscated name d.c.a.d.a.a.r): field f
// provides the manager (f.zza()).
package d.c.a.d.a.a;

public class r {
    public final h_2 f;

    public r(h_2 f) {
        this.f = f;
    }
}
