// Stand-in for MPAndroidChart's LineDataSet (obfuscated name d.b.a.a.e.o).
package d.b.a.a.e;

import android.graphics.Color;

import d.b.a.a.m.g_2;

import java.util.ArrayList;
import java.util.List;

public class o extends DataSet<m> {
    /** Line mode. */
    public enum a { LINEAR }

    /** Line mode (only straight lines are drawn). */
    public a A = a.LINEAR;
    /** Circle colours; may be null. */
    public List<Integer> B = new ArrayList<>(List.of(Color.GRAY));
    /** Line width in px. */
    public float z = g_2.d(1f);

    public o(List<m> entries, String label) {
        super(entries, label);
    }
}
