package com.dratavik.iidxviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainScreenTest extends AppTestBase {

    @Test
    public void launchCreatesTablesDefaultsAndShowsNotice() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals(6, count("SELECT COUNT(*) FROM search_sql"));
        assertEquals(3, rows(activity.lvSql));
        assertEquals("auto", prefs().getString("line_per_page", null));
        assertTrue(count("SELECT COUNT(*) FROM music") > 0);

        AlertDialog notice = dialogTitled("アプリ版 IIDX Viewer サポート終了のお知らせ");
        long before = System.currentTimeMillis();
        notice.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        long hidden = prefs().getLong("alertHiddenDate", 0);
        assertTrue(hidden >= before + 30L * 24 * 60 * 60 * 1000 - 1000);
    }
}
