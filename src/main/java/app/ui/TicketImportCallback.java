/*
 * Processes the JSON text returned by the ticket page's script. The text is an array whose first
 * element is the expected ticket total and whose second is a list of [ticket, value] pairs.
 * Matching tickets are appended to the activity's shared tickets list. Once the list reaches the
 * total, or when no list is sent, the tickets are saved, a toast is shown and the activity
 * finishes; otherwise a TicketRefreshTask is scheduled one second later.
 */
package app.ui;

import android.webkit.ValueCallback;
import android.widget.Toast;

import com.dratavik.iidxviewer.TicketActivity;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Timer;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

public final class TicketImportCallback implements ValueCallback {

    public final TicketActivity.TicketWebViewClient task;

    public TicketImportCallback(TicketActivity.TicketWebViewClient task) {
        this.task = task;
    }

    @Override
    public final void onReceiveValue(Object obj) {
        final TicketActivity.TicketWebViewClient task = this.task;
        String str = (String) obj;
        Objects.requireNonNull(task);
        try {
            JSONArray jsonArray = new JSONArray(str);
            // When the total is null, nothing is done for this reply; malformed JSON is also
            // dropped silently.
            if (!jsonArray.isNull(0)) {
                int total = jsonArray.getInt(0);
                if (jsonArray.isNull(1)) {
                    TicketActivity.saveTickets(task.activity);
                    Toast.makeText(task.activity, "インポートが完了しました。", Toast.LENGTH_SHORT).show();
                    task.activity.finish();
                    return;
                }

                for (int i = 0; i < jsonArray.getJSONArray(1).length(); i++) {
                    JSONArray jsonArray2 = jsonArray.getJSONArray(1).getJSONArray(i);
                    ArrayList<String> arrayList = new ArrayList<>();
                    arrayList.add(jsonArray2.getString(0));
                    arrayList.add(jsonArray2.getString(1));
                    // Only a string of exactly seven digits from 1 to 7 is kept: "1234567" passes,
                    // while "1234568" and "123456" do not.
                    if (Pattern.compile("^[1-7]{7}$").matcher(arrayList.get(0)).find()) {
                        task.activity.tickets.add(arrayList);
                    }
                }
                // Not all tickets received yet: poll again after a second
                if (task.activity.tickets.size() < total) {
                    new Timer().schedule(new TicketRefreshTask(task), 1000);
                    return;
                }
                TicketActivity.saveTickets(task.activity);
                Toast.makeText(task.activity, "インポートが完了しました。", Toast.LENGTH_SHORT).show();
                task.activity.finish();
            }
        } catch (JSONException e) {
        }
    }
}
