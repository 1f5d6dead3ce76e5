package app.ui;

import com.dratavik.iidxviewer.MainActivity;

/**
 * Holds the MainTask that created it and adds no behaviour.
 */
public class ActivityHolder extends MasterDataTask.MasterDataTaskBase {

    public final MainActivity.MainTask mainTask;

    public ActivityHolder(MainActivity.MainTask mainTask) {
        super();
        this.mainTask = mainTask;
    }
}
