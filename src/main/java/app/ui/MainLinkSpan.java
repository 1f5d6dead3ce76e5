/*
 * Clickable text span that, when tapped, starts an ACTION_VIEW intent for the project site from
 * the stored main activity. Any app that handles web links can open it.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

import com.dratavik.iidxviewer.MainActivity;

public class MainLinkSpan extends ClickableSpan {
    public final MainActivity activity;

    public MainLinkSpan(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        Intent siteIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://project-site.example"));
        activity.startActivity(siteIntent);
    }
}
