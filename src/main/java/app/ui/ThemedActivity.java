/*
 * Base activity that applies one of six version themes, chosen by the "play_version" preference,
 * before the activity is created, and tints the options menu icons when the version is "31". Both
 * methods read the preference on each call, so a changed setting takes effect the next time the
 * activity is created or its menu is built.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.dratavik.iidxviewer.MyApp;
import com.dratavik.iidxviewer.R;

public class ThemedActivity extends c.b.c.g_2 {

    public interface ViewTreeHolder {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        int theme;
        String version = MyApp.getPreferences().getString("play_version", "32");
        // Stays -1 for any value outside "27" to "32", so no case of the second switch matches, no
        // theme is set and the activity keeps its default theme.
        int result = -1;

        switch (version) {
            case "27":
                result = 0;
                break;
            case "28":
                result = 1;
                break;
            case "29":
                result = 2;
                break;
            case "30":
                result = 3;
                break;
            case "31":
                result = 4;
                break;
            case "32":
                result = 5;
                break;
        }

        // For example, "29" maps to 2 and applies R.style.Version29.
        switch (result) {
            case 0:
                theme = R.style.Version27;
                setTheme(theme);
                break;
            case 1:
                theme = R.style.Version28;
                setTheme(theme);
                break;
            case 2:
                theme = R.style.Version29;
                setTheme(theme);
                break;
            case 3:
                theme = R.style.Version30;
                setTheme(theme);
                break;
            case 4:
                theme = R.style.Version31;
                setTheme(theme);
                break;
            case 5:
                theme = R.style.Version32;
                setTheme(theme);
                break;
        }
        // setTheme runs before super.onCreate so the chosen theme is in place before any view is
        // inflated.
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The version 31 theme needs black menu icons
        if (MyApp.getPreferences().getString("play_version", "32").equals("31")) {
            // Only the top-level items are walked, so icons of submenu items are left untinted.
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);

                if (item.getIcon() != null) {
                    // Color.BLACK is 0xFF000000, opaque black. SRC_ATOP tints only the icon's
                    // visible pixels.
                    item.getIcon().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }
}
