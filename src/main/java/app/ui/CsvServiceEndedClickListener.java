/*
 * Dialog click listener that keeps one CSV web view client and, on a click, finishes the activity
 * that client holds.
 */
package app.ui;

import android.content.DialogInterface;

import com.dratavik.iidxviewer.CsvActivity;

/**
 * Closes the owner's activity whichever dialog button is pressed.
 */
public final class CsvServiceEndedClickListener implements DialogInterface.OnClickListener {

    public final CsvActivity.CsvWebViewClient owner;

    public CsvServiceEndedClickListener(CsvActivity.CsvWebViewClient owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The button index is ignored, so every button acts the same.
        owner.activity.finish();
    }

}
