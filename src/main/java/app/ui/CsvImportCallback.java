/*
 * Takes the result of a WebView script as JSON text, pulls out the CSV text, a version and a play
 * side, and starts a CsvImportTask on the thread pool. The activity of the owning CsvWebViewClient
 * supplies the import source, and it is marked finished as soon as the task is launched.
 */
package app.ui;

import android.os.AsyncTask;
import android.webkit.ValueCallback;

import com.dratavik.iidxviewer.CsvActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

public final class CsvImportCallback implements ValueCallback {
    public final CsvActivity.CsvWebViewClient owner;

    public CsvImportCallback(CsvActivity.CsvWebViewClient owner) {
        this.owner = owner;
    }

    @Override
    public final void onReceiveValue(Object value) {
        CsvActivity.CsvWebViewClient handler = this.owner;
        String result = (String) value;

        // A script that returns nothing comes back as the string null, and that is skipped the
        // same way as a real null.
        if (result != null && !result.equals("null")) {
            // Malformed JSON or a missing element throws JSONException, which is caught silently:
            // no task starts and finished is left unchanged.
            try {
                JSONArray json = new JSONArray(result);
                // Element 1 is searched for two four-digit groups joined by a dash, followed by an
                // underscore and sp or dp. For 1234-5678_dp this gives version 1234-5678 and side
                // DP.
                Pattern pattern = Pattern.compile("(\\d{4}-\\d{4})_([sd]p)");
                Matcher matcher = pattern.matcher(json.getString(1));

                boolean matchFound = matcher.find();
                String playVersion = null;
                String sideStr = null;

                if (matchFound) {
                    sideStr = matcher.group(2);
                    playVersion = matcher.group(1);
                }

                // If nothing matches, both side and version stay null and are passed on as null.
                if (sideStr != null) {
                    sideStr = sideStr.toUpperCase();
                }

                String csvText = json.getString(0);
                String playSide = sideStr;

                String importSource = handler.activity.playVersion;
                // The task receives its arguments in this order: CSV text, side, import source,
                // parsed version.
                String[] args = new String[] {
                    csvText, playSide, importSource, playVersion
                };

                CsvImportTask task = new CsvImportTask(handler.activity);
                task.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, args);
                // Set right after the launch, not when the import finishes.
                handler.activity.finished = true;

            } catch (JSONException e) { }
        }
    }
}
