/*
 * Cancelling the dialog, by Back or a tap outside, finishes the activity that the owning
 * LogoutWebViewClient holds, so the screen closes instead of staying open.
 */
package app.ui;

import android.content.DialogInterface;

import com.dratavik.iidxviewer.LogoutActivity;

public final class LogoutSslErrorCancelListener implements DialogInterface.OnCancelListener {
    public final LogoutActivity.LogoutWebViewClient owner;

    public LogoutSslErrorCancelListener(LogoutActivity.LogoutWebViewClient owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        owner.activity.finish();
    }
}
