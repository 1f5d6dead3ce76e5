/*
 * Clickable text span that, when tapped, starts an ACTION_VIEW intent for a social profile page
 * from the stored main activity. Any app that handles that link can open it.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

import com.dratavik.iidxviewer.MainActivity;

public class TwitterLinkSpan extends ClickableSpan {
    public final MainActivity activity;

    public TwitterLinkSpan(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        Intent profileIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://x.com/sample_account"));
        activity.startActivity(profileIntent);
    }
}
