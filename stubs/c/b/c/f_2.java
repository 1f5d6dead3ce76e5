// Stand-in for appcompat's AlertDialog (obfuscated name c.b.c.f_2) and its Builder (f_2.a): a framework
// android.app.AlertDialog; the builder's params (field a) are filled by the app and f() builds and shows it.
package c.b.c;

import android.app.AlertDialog;
import android.content.Context;

import androidx.appcompat.app.AlertController;

public class f_2 extends AlertDialog {

    public f_2(Context context) {
        super(context);
    }

    public static class a {
        public AlertController.b_2 a = new AlertController.b_2();
        private final Context context;

        public a(Context context) {
            this.context = context;
        }

        // setTitle(resId)
        public a e(int titleId) {
            this.a.d = context.getText(titleId);
            return this;
        }

        // setMessage(resId)
        public a b(int messageId) {
            this.a.f = context.getText(messageId);
            return this;
        }

        // create() and show(): the message view is android.R.id.message, a custom view sits in a FrameLayout.
        public f_2 f() {
            AlertController.b p = this.a;
            f_2 dialog = new f_2(context);
            if (p.d != null) {
                dialog.setTitle(p.d);
            }
            if (p.f != null) {
                dialog.setMessage(p.f);
            }
            if (p.s != null) {
                dialog.setView(p.s);
            }
            if (p.g != null) {
                dialog.setButton(BUTTON_POSITIVE, p.g, p.h);
            }
            if (p.i != null) {
                dialog.setButton(BUTTON_NEGATIVE, p.i, p.j);
            }
            if (p.k != null) {
                dialog.setButton(BUTTON_NEUTRAL, p.k, p.l);
            }
            dialog.setCancelable(p.m);
            dialog.setOnCancelListener(p.n);
            dialog.show();
            return dialog;
        }
    }
}
