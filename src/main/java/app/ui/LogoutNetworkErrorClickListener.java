/*
 * Dialog click listener that stores one logout web view client and finishes that client's activity
 * when any button is pressed.
 */
package app.ui;

import android.content.DialogInterface;

import com.dratavik.iidxviewer.LogoutActivity;

/**
 * Pressing the dialog button finishes the logout activity.
 */
public final class LogoutNetworkErrorClickListener implements DialogInterface.OnClickListener {
    public final LogoutActivity.LogoutWebViewClient owner;

    public LogoutNetworkErrorClickListener(LogoutActivity.LogoutWebViewClient owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The activity is read at click time, so it must be set before then.
        owner.activity.finish();
    }
}
