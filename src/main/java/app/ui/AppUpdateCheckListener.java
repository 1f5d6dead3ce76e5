/*
 * Handles a successful update check, whose result is cast to d.c.a.d.a.a.a. If its field a equals
 * 2, field b is stored under the "app_update" preference, the update item is shown and the reload
 * item is hidden. Otherwise -1 is stored and the update item is hidden.
 */
package app.ui;

import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.tasks.OnSuccessListener;
import com.dratavik.iidxviewer.MyApp;
import com.dratavik.iidxviewer.R;

public final class AppUpdateCheckListener implements OnSuccessListener {
    public final Menu menu;

    @Override
	public final void onSuccess(Object obj) {
		int versionCode;
		Menu menu = this.menu;
		d.c.a.d.a.a.a updateInfo = (d.c.a.d.a.a.a) obj;
		MenuItem item;
		if (updateInfo.a == 2) {
			versionCode = updateInfo.b;
			MyApp.getPreferences().edit().putInt("app_update", versionCode).apply();
			menu.findItem(R.id.mainMenuUpdate).setVisible(true);
			item = menu.findItem(R.id.mainMenuReload);
		} else {
			MyApp.getPreferences().edit().putInt("app_update", -1).apply();
			item = menu.findItem(R.id.mainMenuUpdate);
		}
		// In the first branch item is the reload entry, in the else branch the update entry.
		item.setVisible(false);
    }

    public AppUpdateCheckListener(Menu menu) {
        this.menu = menu;
    }
}
