// Stand-in for appcompat's AlertDialog under its second obfuscated name c.b.c.f: only the Builder f.a,
// which is the same builder as c.b.c.f_2.a (its params are assignable to AlertController.b).
package c.b.c;

import android.content.Context;

public final class f {
    private f() {
    }

    public static class a extends f_2.a {
        public a(Context context) {
            super(context);
        }
    }
}
