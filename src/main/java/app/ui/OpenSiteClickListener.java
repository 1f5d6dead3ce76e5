/*
 * On click, the stored activity starts an ACTION_VIEW intent for a fixed web address, and the
 * system picks an app to open it.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dratavik.iidxviewer.WebExportActivity;

import java.util.Objects;

public final class OpenSiteClickListener implements View.OnClickListener {
    public final WebExportActivity activity;

    public OpenSiteClickListener(WebExportActivity webExportActivity) {
        this.activity = webExportActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // A null activity fails here with NullPointerException before any intent is built.
        Objects.requireNonNull(activity);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://site.example")));
    }
}
