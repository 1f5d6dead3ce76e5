/*
 * Handles the end of a web export task. It closes the progress dialog, turns the task's JSON
 * string result into a success or failure alert, restores the two export buttons and logs a
 * web_export analytics event. The event's bundle records success and any skipped-data counts. A
 * failed task and a result whose complete flag is false take the same failure route. Only a
 * successful task whose result is complete or fails to parse stores export timestamps in
 * preferences.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.dratavik.iidxviewer.MyApp;
import com.dratavik.iidxviewer.WebExportActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class WebExportCompleteListener implements OnCompleteListener<String> {
    public final WebExportActivity webExportActivity;
    /**
     * These are the enabled states the two export buttons return to on every outcome, before the
     * timestamp checks may disable them.
     */
    public final boolean exportEnabled;
    public final boolean towerExportEnabled;
    public final Bundle bundle;
    /**
     * Positive values are saved as lastWebExport and lastWebTowerExport after a success. A value
     * of 0 or less skips saving and leaves that button in its restored state.
     */
    public final long exportTime;
    public final long towerExportTime;

    public WebExportCompleteListener(WebExportActivity webExportActivity, boolean exportEnabled, boolean towerExportEnabled, Bundle bundle, long exportTime, long towerExportTime) {
        this.webExportActivity = webExportActivity;
        this.exportEnabled = exportEnabled;
        this.towerExportEnabled = towerExportEnabled;
        this.bundle = bundle;
        this.exportTime = exportTime;
        this.towerExportTime = towerExportTime;
    }

    @Override // com.google.android.gms.tasks.OnCompleteListener
    public final void onComplete(Task<String> task) {
        webExportActivity.progressDialog.dismiss();
        if (!task.isSuccessful()) {
            webExportActivity.webExportButton.setEnabled(exportEnabled);
            webExportActivity.webTowerExportButton.setEnabled(towerExportEnabled);
            Exception exception = task.getException();
            // Only a d.c.b.a0.o exception has its n field, o field and message logged under the
            // tag "functions error". Any other exception goes straight to the alert.
            if (exception instanceof d.c.b.a0.o) {
                d.c.b.a0.o error = (d.c.b.a0.o) exception;
                String str = "functions error";
                Log.e(str, error.n.toString());
                Log.e(str, String.valueOf(error.o));
                Log.e(str, String.valueOf(error.getMessage()));
            }
            new AlertDialog.Builder(webExportActivity).setTitle("エクスポートに失敗しました").setMessage("時間をおいてもう一度お試しください").setPositiveButton("OK", (DialogInterface.OnClickListener) null).show();
            bundle.putBoolean("success", false);
            MyApp.getAnalytics().logEvent("web_export", bundle);
            return;
        }
        // This is the base success message; each skipped category found below adds one line to it.
        StringBuilder sb = new StringBuilder("Web版のトップページからログインして確認してみましょう");
        try {
            // Parsing and the invalidCount lookup happen before complete is read. A non-JSON
            // result, or one missing invalidCount, therefore throws JSONException, which is
            // swallowed and leads to the success dialog with only the base message.
            JSONObject result = new JSONObject(task.getResult());
            JSONObject invalidCount = result.getJSONObject("invalidCount");
            if (result.getBoolean("complete")) {
                // Example: invalidCount of {records: 3, memo: 0, tower: 1} adds a records line
                // with 3 and a tower line with 1, and puts invalidRecords=3 and invalidTower=1 in
                // the bundle.
                if (invalidCount.getInt("records") > 0) {
                    sb.append("\n不正なプレーデータが");
                    sb.append(invalidCount.getInt("records"));
                    sb.append("件スキップされました");
                    bundle.putInt("invalidRecords", invalidCount.getInt("records"));
                }
                if (invalidCount.getInt("memo") > 0) {
                    sb.append("\n不正なメモデータが");
                    sb.append(invalidCount.getInt("memo"));
                    sb.append("件スキップされました");
                    bundle.putInt("invalidMemo", invalidCount.getInt("memo"));
                }
                if (invalidCount.getInt("tower") > 0) {
                    sb.append("\n不正なタワーデータが");
                    sb.append(invalidCount.getInt("tower"));
                    sb.append("件スキップされました");
                    bundle.putInt("invalidTower", invalidCount.getInt("tower"));
                }
            } else {
                // When complete is false, the code repeats the failed-task path without the
                // exception logging and returns before any timestamp is saved.
                webExportActivity.webExportButton.setEnabled(exportEnabled);
                webExportActivity.webTowerExportButton.setEnabled(towerExportEnabled);
                new AlertDialog.Builder(webExportActivity).setTitle("エクスポートに失敗しました").setMessage("時間をおいてもう一度お試しください").setPositiveButton("OK", (DialogInterface.OnClickListener) null).show();
                bundle.putBoolean("success", false);
                MyApp.getAnalytics().logEvent("web_export", bundle);
                return;
            }
        } catch (JSONException unused) {
        }
        new AlertDialog.Builder(webExportActivity).setTitle("エクスポートが完了しました").setMessage(sb).setPositiveButton("OK", (DialogInterface.OnClickListener) null).show();
        webExportActivity.webExportButton.setEnabled(exportEnabled);
        webExportActivity.webTowerExportButton.setEnabled(towerExportEnabled);
        // Example: with exportTime 0 and towerExportTime 5, only lastWebTowerExport is written and
        // only the tower button is disabled.
        if (exportTime > 0L) {
            MyApp.getPreferences().edit().putLong("lastWebExport", exportTime).apply();
            webExportActivity.webExportButton.setEnabled(false);
        }
        if (towerExportTime > 0L) {
            MyApp.getPreferences().edit().putLong("lastWebTowerExport", towerExportTime).apply();
            webExportActivity.webTowerExportButton.setEnabled(false);
        }
        bundle.putBoolean("success", true);
        MyApp.getAnalytics().logEvent("web_export", bundle);
    }
}
