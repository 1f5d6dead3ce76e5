package app.ui;

import com.dratavik.iidxviewer.MainActivity;

/**
 * Holds the MainMenuClickListener that created it and adds no behaviour.
 */
public class ActivityHolder extends UpdateMasterDataTask.ReloadCallback {

    public final MainActivity.MainMenuClickListener owner;

    public ActivityHolder(MainActivity.MainMenuClickListener owner) {
        super();
        this.owner = owner;
    }
}
