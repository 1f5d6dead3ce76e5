// Stand-in for MPAndroidChart's PieDataSet (obfuscated name d.b.a.a.e.r).
package d.b.a.a.e;

import java.util.List;

public class r extends DataSet<s> {
    public r(List<s> entries, String label) {
        super(entries, label);
    }
}
