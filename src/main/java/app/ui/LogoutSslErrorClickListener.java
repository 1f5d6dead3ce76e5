/*
 * Click listener bound to one logout web view client; pressing any button of its dialog ends that
 * client's activity.
 */
package app.ui;

import android.content.DialogInterface;

import com.dratavik.iidxviewer.LogoutActivity;

/**
 * Any button press on this dialog finishes the logout activity.
 */
public final class LogoutSslErrorClickListener implements DialogInterface.OnClickListener {
    public final LogoutActivity.LogoutWebViewClient owner;

    public LogoutSslErrorClickListener(LogoutActivity.LogoutWebViewClient owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Neither the dialog nor the button index is read here.
        owner.activity.finish();
    }
}
