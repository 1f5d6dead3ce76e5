// Stand-in for MPAndroidChart's LineData (obfuscated name d.b.a.a.e.n).
package d.b.a.a.e;

public class n extends ChartData<o> {
}
