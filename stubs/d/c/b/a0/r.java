// Stand-in for Firebase Functions' per-app component (obfuscated name d.c.b.a0.r): caches one
// FirebaseFunctions (n) per region; field b makes a new one.
package d.c.b.a0;

import java.util.HashMap;
import java.util.Map;

import d.c.b.j;

public class r {
    /** Instances by region. */
    public final Map<String, n> a = new HashMap<>();
    /** Factory for a region's instance. */
    public final Factory b;

    public r(j app) {
        this.b = region -> new n(app, region);
    }

    public interface Factory {
        n a(String region);
    }
}
