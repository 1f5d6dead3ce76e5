/*
 * On a click, stores in the activity's preferences an "alertHiddenDate" equal to the current time
 * plus 2592000000 ms.
 */
package app.ui;

import android.content.DialogInterface;

import com.dratavik.iidxviewer.MainActivity;

import java.util.Date;

public final class MainAlertSnoozeListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public MainAlertSnoozeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // 2592000000 ms is 30 days.
        this.activity.pref.edit().putLong("alertHiddenDate", (new Date()).getTime() + 2592000000L).apply();
    }
}
