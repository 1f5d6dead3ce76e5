// Stand-in for appcompat's AlertDialog under its real name: a framework android.app.AlertDialog whose
// Builder is the framework builder (setTitle, setMessage, setView, set*Button, setSingleChoiceItems, show).
package androidx.appcompat.app;

import android.content.Context;

public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder extends android.app.AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
