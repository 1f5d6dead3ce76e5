// Stand-in for Play services' Logger (obfuscated name d.c.a.b.e.o.a): debug messages to the
// Android log under its tag.
package d.c.a.b.e.o;

import android.util.Log;

public class a {
    private final String tag;

    public a(String tag) {
        this.tag = tag;
    }

    public void a(String message) {
        Log.d(tag, message);
    }
}
