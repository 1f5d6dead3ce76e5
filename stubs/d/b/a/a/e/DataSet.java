// Stand-in for MPAndroidChart's BaseDataSet (the app never names it): the entries of one series with
// their colours, value text size and formatter, and the Y axis they are drawn against.
package d.b.a.a.e;

import android.graphics.Color;

import d.b.a.a.d.j;
import d.b.a.a.f.d_2;
import d.b.a.a.m.g_2;

import java.util.ArrayList;
import java.util.List;

public class DataSet<T extends m> implements d.b.a.a.h.b.a {
    public final List<T> entries;
    public final String label;
    /** Colours, used in turn for the entries; may be null. */
    public List<Integer> a_4 = new ArrayList<>(List.of(Color.GRAY));
    /** Value text size in px. */
    public float m = g_2.d(9f);
    /** Kept as the app sets it (off on every set); the stand-in does not read it. */
    public boolean j_3 = true;
    /** Axis dependency. */
    public j.a d_4 = j.a.LEFT;
    /** Value formatter; the charts draw value labels only for sets that have one. */
    public d_2 valueFormatter;

    public DataSet(List<T> entries, String label) {
        this.entries = entries == null ? new ArrayList<>() : entries;
        this.label = label;
    }

    /** Sets the value formatter. */
    public void T(d_2 formatter) {
        valueFormatter = formatter;
    }

    @Override
    public int P() {
        return entries.size();
    }

    @Override
    public m f0(int index) {
        return entries.get(index);
    }

    /** Colour of the entry at an index. */
    public int color(int index) {
        return a_4 == null || a_4.isEmpty() ? Color.GRAY : a_4.get(index % a_4.size());
    }
}
