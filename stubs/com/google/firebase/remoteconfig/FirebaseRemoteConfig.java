// Stand-in for Firebase Remote Config: serves the app's local defaults (maintenanceMode and
// csvImportMaintenanceMode false; unknown keys false). Fetch and initialize complete at once.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final Map<String, Boolean> values = Map.of("maintenanceMode", false, "csvImportMaintenanceMode", false);

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** fetchAndActivate: nothing to fetch, so it succeeds at once with true. */
    public Task<Boolean> a() {
        return Tasks.forResult(true);
    }

    public Task<Void> initialize() {
        return Tasks.forResult(null);
    }

    public boolean getBoolean(String key) {
        return values.getOrDefault(key, false);
    }
}
