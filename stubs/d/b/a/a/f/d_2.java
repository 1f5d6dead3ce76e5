// Stand-in for MPAndroidChart's ValueFormatter (obfuscated name d.b.a.a.f.d_2): turns axis and
// entry values into label text. The app overrides b(float) in anonymous subclasses.
package d.b.a.a.f;

import java.text.DecimalFormat;

public class d_2 {
    /** Label for a value; by default grouped digits with up to two decimals. */
    public String b(float value) {
        return new DecimalFormat("#,##0.##").format(value);
    }
}
