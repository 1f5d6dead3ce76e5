/*
 * When the dialog is cancelled, for example by Back or a tap outside, this finishes the activity
 * held by the owning LogoutWebViewClient, closing that screen.
 */
package app.ui;

import android.content.DialogInterface;

import com.dratavik.iidxviewer.LogoutActivity;

public final class LogoutNetworkErrorCancelListener implements DialogInterface.OnCancelListener {
    public final LogoutActivity.LogoutWebViewClient owner;

    public LogoutNetworkErrorCancelListener(LogoutActivity.LogoutWebViewClient owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        owner.activity.finish();
    }
}
