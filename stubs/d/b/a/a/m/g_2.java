// Stand-in for MPAndroidChart's Utils (obfuscated name d.b.a.a.m.g_2): dp to px.
package d.b.a.a.m;

import android.content.res.Resources;

public class g_2 {
    /** Converts dp to px with the display density. */
    public static float d(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
