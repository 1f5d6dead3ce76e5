// Stand-in for androidx.preference's EditTextPreference: h0 the bind listener (given the dialog's EditText),
// b0 the dialog message, getText() the stored text. A click shows a text dialog; OK goes through the
// change listener.
package androidx.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditTextPreference extends Preference {
    public OnBindEditTextListener h0;
    public CharSequence b0;
    String text;

    public interface OnBindEditTextListener {
        void onBindEditText(EditText editText);
    }

    public EditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onAttachedToHierarchy(c.s.j manager) {
        super.onAttachedToHierarchy(manager);
        Object value = initialValue(defaultValue);
        text = value == null ? null : value.toString();
    }

    public String getText() {
        return text;
    }

    public void setText(String value) {
        text = value;
        persist(value);
        m();
    }

    /**
     * Unlike androidx, which hands the click to the preference fragment's dialog fragment, this
     * stub shows an AlertDialog directly from the preference's context.
     */
    @Override
    protected void onClick() {
        EditText editText = new EditText(n_2);
        editText.setText(text);
        if (h0 != null) {
            h0.onBindEditText(editText);
        }
        new AlertDialog.Builder(n_2)
                .setTitle(dialogTitle != null ? dialogTitle : title)
                .setMessage(b0)
                .setView(editText)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String value = editText.getText().toString();
                    if (callChangeListener(value)) {
                        setText(value);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
