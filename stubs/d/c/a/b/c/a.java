// Stand-in for Play services' Preconditions and status helpers (obfuscated name d.c.a.b.c.a).
package d.c.a.b.c;

import com.google.android.gms.common.api.Status;

import d.c.a.b.e.m.b_2;

public class a {
    /** checkNotEmpty. */
    public static String e(String value) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        return value;
    }

    /** checkArgument. */
    public static void b(boolean condition, Object message) {
        if (!condition) {
            throw new IllegalArgumentException(String.valueOf(message));
        }
    }

    /** checkNotNull. */
    public static <T> T i(T value, Object message) {
        if (value == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return value;
    }

    /** The exception for a failed status. */
    public static Exception v(Status status) {
        return new b_2(status);
    }
}
