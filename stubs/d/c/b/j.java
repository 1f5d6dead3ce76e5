// Stand-in for FirebaseApp (obfuscated name d.c.b.j): holds the app's component container, which
// makes one Firebase Auth and one Functions component per app on first lookup.
package d.c.b;

import android.content.Context;

import com.google.firebase.auth.FirebaseAuth;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class j {
    /** The component container. */
    public final Components d_4 = new Components();

    /** Each call makes a fresh app, so a new Application starts signed out. */
    public static j initializeApp(Context context) {
        Objects.requireNonNull(context, "context");
        return new j();
    }

    /** checkNotDeleted: apps are never deleted here, so there is nothing to check. */
    public void a() {
    }

    public class Components {
        private final Map<Class<?>, Object> instances = new HashMap<>();

        /** The component of the given type, or null when there is none. */
        public synchronized <T> T a(Class<T> type) {
            Object instance = instances.get(type);
            if (instance == null) {
                if (type == d.c.b.a0.r.class) {
                    instance = new d.c.b.a0.r(j.this);
                } else if (type == FirebaseAuth.class) {
                    instance = new FirebaseAuth();
                } else {
                    return null;
                }
                instances.put(type, instance);
            }
            return type.cast(instance);
        }
    }
}
