// Stand-in for MPAndroidChart's BarDataSet (obfuscated name d.b.a.a.e.b_2).
package d.b.a.a.e;

import java.util.List;

public class b_2 extends DataSet<c_2> {
    public b_2(List<c_2> entries, String label) {
        super(entries, label);
    }
}
