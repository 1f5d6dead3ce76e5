package app.ui;

import com.dratavik.iidxviewer.MainActivity;

/**
 * Holds the MainTask that created it and adds no behaviour.
 */
public class ActivityHolder extends UpdateMasterDataTask.ReloadCallback {

    public final MainActivity.MainTask owner;

    public ActivityHolder(MainActivity.MainTask owner) {
        super();
        this.owner = owner;
    }
}
