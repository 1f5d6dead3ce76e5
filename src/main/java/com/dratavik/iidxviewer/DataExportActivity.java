/*
 * Lets the user export five kinds of data as CSV files through the system document picker. Each
 * button asks the picker to create a document under a generated name and tags the request with its
 * own request code. When the picker returns, onActivityResult opens an output stream on the chosen
 * location and hands it to the export task that the code selects. The request code is the only
 * state carried from the click to the result, so each code must stay distinct and must appear in
 * both the click switch and the result switch.
 */
package com.dratavik.iidxviewer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import app.ui.CsvExportTask;
import app.ui.MemoCsvExportTask;
import app.ui.ThemedActivity;
import app.ui.TowerExportTask;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DataExportActivity extends ThemedActivity {

    /**
     * One request code per export kind, and onActivityResult dispatches on them. Adding an export
     * means adding a code here, a case in ExportClickListener and a branch in onActivityResult.
     */
    private static final int SP_PLAY_DATA_EXPORT_REQUEST_CODE = 475;
    private static final int DP_PLAY_DATA_EXPORT_REQUEST_CODE = 476;
    private static final int SP_MEMO_DATA_EXPORT_REQUEST_CODE = 477;
    private static final int DP_MEMO_DATA_EXPORT_REQUEST_CODE = 478;
    private static final int TOWER_DATA_EXPORT_REQUEST_CODE = 479;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        switch (requestCode) {
            case SP_PLAY_DATA_EXPORT_REQUEST_CODE:
            case DP_PLAY_DATA_EXPORT_REQUEST_CODE:
            case SP_MEMO_DATA_EXPORT_REQUEST_CODE:
            case DP_MEMO_DATA_EXPORT_REQUEST_CODE:
            case TOWER_DATA_EXPORT_REQUEST_CODE:
                // A cancelled picker, or a result with no URI, falls through silently with no
                // toast.
                if (resultCode == Activity.RESULT_OK) {
                    if (resultData.getData() != null) {
                        Uri uri = resultData.getData();
                        try {
                            // The stream is handed to the chosen task, which runs on the thread
                            // pool; this method never closes it itself.
                            OutputStream out = getContentResolver().openOutputStream(uri);
                            if (out != null) {
                                // Play and memo exports each have their own task, and each task
                                // receives "SP" or "DP" taken from the request code. For example,
                                // the DP memo code picks MemoCsvExportTask with "DP". The tower
                                // export takes only the stream.
                                if (requestCode == SP_PLAY_DATA_EXPORT_REQUEST_CODE || requestCode == DP_PLAY_DATA_EXPORT_REQUEST_CODE) {
                                    new CsvExportTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, out,
                                            (requestCode == SP_PLAY_DATA_EXPORT_REQUEST_CODE) ? "SP" : "DP");
                                }
                                if (requestCode == SP_MEMO_DATA_EXPORT_REQUEST_CODE || requestCode == DP_MEMO_DATA_EXPORT_REQUEST_CODE) {
                                    new MemoCsvExportTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, out,
                                            (requestCode == SP_MEMO_DATA_EXPORT_REQUEST_CODE) ? "SP" : "DP");
                                }
                                if (requestCode == TOWER_DATA_EXPORT_REQUEST_CODE) {
                                    new TowerExportTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, out);
                                }
                            }
                        } catch (Exception e) {
                            // A failure to open the stream is logged and shown as a failed export.
                            e.printStackTrace();
                            Toast.makeText(this, "エクスポートに失敗しました。", Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_data_export);

        setTitle("プレーデータエクスポート");

        findViewById(R.id.btSpPlayDataExport).setOnClickListener(new ExportClickListener());
        findViewById(R.id.btDpPlayDataExport).setOnClickListener(new ExportClickListener());
        findViewById(R.id.btSpMemoDataExport).setOnClickListener(new ExportClickListener());
        findViewById(R.id.btDpMemoDataExport).setOnClickListener(new ExportClickListener());
        findViewById(R.id.btTowerDataExport).setOnClickListener(new ExportClickListener());

    }

    public class ExportClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int viewId = v.getId();

            // ACTION_CREATE_DOCUMENT with CATEGORY_OPENABLE makes the picker return a URI that
            // openOutputStream can write to.
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("text/csv");

            String abbrText;
            int requestCode;
            switch (viewId) {
                // default shares the SP play branch, so an unrecognised view id exports SP play
                // data, and both variables are always assigned before use.
                case R.id.btSpPlayDataExport:
                default:
                    abbrText = "SP_PlayData";
                    requestCode = SP_PLAY_DATA_EXPORT_REQUEST_CODE;
                    break;
                case R.id.btDpPlayDataExport:
                    abbrText = "DP_PlayData";
                    requestCode = DP_PLAY_DATA_EXPORT_REQUEST_CODE;
                    break;
                case R.id.btSpMemoDataExport:
                    abbrText = "SP_MemoData";
                    requestCode = SP_MEMO_DATA_EXPORT_REQUEST_CODE;
                    break;
                case R.id.btDpMemoDataExport:
                    abbrText = "DP_MemoData";
                    requestCode = DP_MEMO_DATA_EXPORT_REQUEST_CODE;
                    break;
                case R.id.btTowerDataExport:
                    abbrText = "TowerData";
                    requestCode = TOWER_DATA_EXPORT_REQUEST_CODE;
                    break;
            }

            // The suggested name is IIDX_Viewer_, then the kind, then a ten-digit stamp of
            // two-digit year, month, day, hour and minute in the device's default time zone. Two
            // exports of one kind made within the same minute therefore get the same suggested
            // name.
            intent.putExtra(Intent.EXTRA_TITLE, "IIDX_Viewer_" + abbrText + "_"
                    + new SimpleDateFormat("yyMMddHHmm").format(new Date()) + ".csv");
            startActivityForResult(intent, requestCode);
        }
    }

}
