// Stand-in for appcompat's AlertController: only its AlertParams, under both obfuscated names the app
// uses (b and b_2), whose fields c.b.c.f_2.a.f() turns into the shown dialog.
package androidx.appcompat.app;

import android.content.DialogInterface;
import android.view.View;

public class AlertController {

    public static class b {
        public CharSequence d;                        // title
        public CharSequence f;                        // message
        public CharSequence g;                        // positive button text
        public DialogInterface.OnClickListener h;     // positive listener
        public CharSequence i;                        // negative button text
        public DialogInterface.OnClickListener j;     // negative listener
        public CharSequence k;                        // neutral button text
        public DialogInterface.OnClickListener l;     // neutral listener
        public boolean m = true;                      // cancelable
        public DialogInterface.OnCancelListener n;    // cancel listener
        public View s;                                // custom view
    }

    public static class b_2 extends b {
    }
}
