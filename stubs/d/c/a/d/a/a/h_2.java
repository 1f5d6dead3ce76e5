// Stand-in for Play Core's in-app update service holder (obfuscated name d.c.a.d.a.a.h_2): made
// from the application context; zza() gives its update manager.
package d.c.a.d.a.a;

import android.content.Context;

public class h_2 {
    public final Context context;
    private b_2 manager;

    public h_2(Context context) {
        this.context = context;
    }

    public synchronized Object zza() {
        if (manager == null) {
            manager = new b_2();
        }
        return manager;
    }
}
