package app.ui;

import android.content.DialogInterface;

import com.dratavik.iidxviewer.MainActivity;

public final class MainNoOpClickListener implements DialogInterface.OnClickListener {
    public static final MainNoOpClickListener INSTANCE = new MainNoOpClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
