// Stand-in for MPAndroidChart's AxisBase (obfuscated name d.b.a.a.d.a): axis bounds, grid and label
// settings shared by the X axis (i_2) and the Y axes (j).
package d.b.a.a.d;

import d.b.a.a.f.d_2;

public class a {
    /** The maximum B was set by the caller, so it is not computed from the data. */
    public boolean A;
    /** Axis maximum. */
    public float B;
    /** Axis minimum. */
    public float C;
    /** Axis range, |B - C|. */
    public float D;
    /** Draw grid lines. */
    public boolean r = true;
    /** The minimum C was set by the caller, so it is not computed from the data. */
    public boolean z;
    /** Label formatter; null means plain numbers. */
    public d_2 f;
    /** Granularity: the smallest step between labels. */
    public float p = 1f;
    /** Granularity is on. */
    public boolean q;

    /** Takes the data's bounds for the ends the caller did not fix, then updates the range. */
    public void calc(float dataMin, float dataMax) {
        if (!z) {
            C = dataMin;
        }
        if (!A) {
            B = Math.max(dataMax, C + 1f);
        }
        D = Math.abs(B - C);
    }

    /** Label text of a value, through the formatter. */
    public String label(float value) {
        return (f != null ? f : new d_2()).b(value);
    }
}
