/*
 * Checks in the background whether the master data has changed and, if so, shows the reload item
 * in the given menu. doInBackground returns null when the fetch status is not 200, and true or
 * false otherwise.
 */
package app.ui;

import android.os.AsyncTask;
import android.view.Menu;

import com.dratavik.iidxviewer.R;

/*
 * 定義データの更新チェック
 */
public class MasterDataCheckTask extends AsyncTask<Void, Void, Boolean> {
    public Menu menu;
    public MasterDataSync dataClient;

    public MasterDataCheckTask(Menu menu) {
        this.menu = menu;
    }

    @Override
    public Boolean doInBackground(Void... params) {
        dataClient = new MasterDataSync();
        int resultCode = dataClient.fetchMasterData();
        if (resultCode != 200) return null;

        return dataClient.isMasterDataChanged();
    }

    @Override
    public void onPostExecute(Boolean result) {
        // Reload is shown only on a confirmed change and only while the update item is hidden. A
        // null or false result leaves the menu as it is.
        if (result != null && result && !menu.findItem(R.id.mainMenuUpdate).isVisible()) {
            menu.findItem(R.id.mainMenuReload).setVisible(true);
        }
    }
}
