// Stand-in for MPAndroidChart's ChartData base (the app never names it): a list of data sets and
// their x and y bounds, recomputed by b().
package d.b.a.a.e;

import java.util.ArrayList;
import java.util.List;

public class ChartData<S extends DataSet<? extends m>> {
    /** The data sets. */
    public final List<S> i = new ArrayList<>();
    public float xMin;
    public float xMax;
    public float yMin;
    public float yMax;

    /** Adds a data set. */
    public void a(S set) {
        i.add(set);
        b();
    }

    /** Recomputes the bounds from the entries (all 0 when there are none). */
    public void b() {
        xMin = yMin = Float.MAX_VALUE;
        xMax = yMax = -Float.MAX_VALUE;
        for (S set : i) {
            for (m entry : set.entries) {
                xMin = Math.min(xMin, entry.p);
                xMax = Math.max(xMax, entry.p);
                yMin = Math.min(yMin, entry.y);
                yMax = Math.max(yMax, entry.y);
            }
        }
        if (xMin > xMax) {
            xMin = xMax = yMin = yMax = 0f;
        }
    }
}
