/*
 * Shows a chart's lane options and a searchable list of stored tickets. onCreate caches the host
 * activity; onCreateView reads the LaneData argument, wires every control and fills the list, and
 * onResume refills it. The inner listeners share the fields boxMode, sortIndex, descending and
 * flipped: each toggle changes its field, relabels its button and calls refreshTicketList, which
 * turns the typed lane pattern into an SQLite GLOB query over the ticket table. The other buttons
 * append lane digits to data.getTextageUrl(), open the result with ACTION_VIEW and log a web_link
 * analytics event.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.dratavik.iidxviewer.MyApp;
import com.dratavik.iidxviewer.R;
import com.dratavik.iidxviewer.TicketActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextageFragment extends Fragment {
    /**
     * Set in onCreate. onCreateView and every listener read it, which relies on onCreate running
     * before onCreateView, as the fragment lifecycle ensures.
     */
    public Activity activity;
    /**
     * Read from the "data" argument. A style name of "SP" selects the single-side layout; any
     * other value selects the two-side layout.
     */
    public LaneData data;

    public boolean boxMode = false;
    /**
     * Always 0, 1 or 2, indexing both the column array in refreshTicketList and the labels in
     * OrderToggleListener, so those two arrays must stay in the same order.
     */
    public int sortIndex = 0;
    public boolean descending = false;
    /**
     * Toggled by FlipClickListener; SearchClickListener reads it to switch "?D" to "?F" in the
     * URL.
     */
    public boolean flipped = false;

    public EditText laneEdit;
    public TextView amountView;
    public ListView ticketList;

    /**
     * These hold the current lane order as HTML with lanes 2, 4 and 6 coloured. Concatenating
     * getText() into a String yields just the seven digits, which is what the search URL gets.
     */
    public TextView lane1pView;
    public TextView lane2pView;

    public Button laneSwitchButton;
    public LinearLayout laneButtons;
    public ConstraintLayout lanePreview;
    public Button displayButton;
    public Button helpButton;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_details_textage, container, false);
        // getArguments() must carry a "data" parcelable; without arguments this line throws.
        this.data = getArguments().getParcelable("data");
        lanePreview = rootView.findViewById(R.id.clLanePreview);
        if (data.getStyleName().equals("SP")) lanePreview.setVisibility(View.GONE);
        lane1pView = rootView.findViewById(R.id.tv1p);
        lane2pView = rootView.findViewById(R.id.tv2p);
        String t = "<font color=\"#%s\">$0</font>";
        // getColor returns ARGB, so 0xFF2196F3 formats as "FF2196F3", and substring(2) drops the
        // alpha pair to leave "2196F3" for the font tag.
        String color = String.format("%X", activity.getResources().getColor(R.color.colorTextBlue, activity.getTheme())).substring(2);
        // $0 inserts each matched digit, so "2" becomes <font color="#2196F3">2</font>, while 1,
        // 3, 5 and 7 stay plain.
        lane1pView.setText(Html.fromHtml("1234567".replaceAll("([246])", String.format(t, color))));
        lane2pView.setText(Html.fromHtml("1234567".replaceAll("([246])", String.format(t, color))));

        displayButton = rootView.findViewById(R.id.btDisplay);
        displayButton.setOnClickListener(new SearchClickListener());

        laneEdit = rootView.findViewById(R.id.etLane);
        laneEdit.addTextChangedListener(new LaneTextWatcher(laneEdit));
        laneEdit.setOnEditorActionListener(new EditorActionListener());

        amountView = rootView.findViewById(R.id.tvAmount);
        laneSwitchButton = rootView.findViewById(R.id.btLaneSwitch);
        laneSwitchButton.setOnClickListener(new LaneSwitchListener());
        helpButton = rootView.findViewById(R.id.btHelp);
        helpButton.setOnClickListener(new HelpClickListener());
        ticketList = rootView.findViewById(R.id.lvTicket);
        ticketList.setOnItemClickListener(new TicketItemClickListener());

        rootView.<Button>findViewById(R.id.btTicket).setOnClickListener(new TicketOpenListener());
        rootView.<Button>findViewById(R.id.btOrder).setOnClickListener(new OrderToggleListener());
        rootView.<Button>findViewById(R.id.btDir).setOnClickListener(new DirToggleListener());

        laneButtons = rootView.findViewById(R.id.llLaneButtons);
        Button button1pNormal = rootView.findViewById(R.id.bt1pNormal);
        Button button1pMirror = rootView.findViewById(R.id.bt1pMirror);
        Button button2pNormal = rootView.findViewById(R.id.bt2pNormal);
        Button button2pMirror = rootView.findViewById(R.id.bt2pMirror);
        Button flipButton = rootView.findViewById(R.id.btFlip);
        // For SP, these two buttons open the URL directly, and the 2P and flip controls are
        // hidden. Other styles use all four buttons only to reset the lane previews.
        if (data.getStyleName().equals("SP")) {
            button1pNormal.setText("NORMAL");
            button1pMirror.setText("MIRROR");
            button1pNormal.setOnClickListener(new UrlLaunchListener(false));
            button1pMirror.setOnClickListener(new UrlLaunchListener(true));
            button2pNormal.setVisibility(View.GONE);
            button2pMirror.setVisibility(View.GONE);
            flipButton.setVisibility(View.GONE);
        } else {
            button1pNormal.setOnClickListener(new LaneHighlightListener(false, lane1pView));
            button1pMirror.setOnClickListener(new LaneHighlightListener(true, lane1pView));
            button2pNormal.setOnClickListener(new LaneHighlightListener(false, lane2pView));
            button2pMirror.setOnClickListener(new LaneHighlightListener(true, lane2pView));
            flipButton.setOnClickListener(new FlipClickListener());
        }

        // This runs last because refreshTicketList reads laneEdit, amountView, ticketList and the
        // lane views, all assigned above.
        refreshTicketList();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refills the list on every return to this screen, for example after TicketActivity, so it
        // reflects the ticket table as it is now.
        refreshTicketList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    public class TicketItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row's lane text goes between "R0" and "01234567", so a row showing 3142576
            // appends "R0314257601234567".
            String url = data.getTextageUrl() + "R0"
                    + ((TextView) view.findViewById(R.id.lvTvLane)).getText() + "01234567";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
            Bundle param = new Bundle();
            param.putString("URL", url);
            MyApp.getAnalytics().logEvent("web_link", param);
        }
    }

    public class UrlLaunchListener implements View.OnClickListener {
        public final boolean mirrored;

        public UrlLaunchListener(boolean mirrored) {
            this.mirrored = mirrored;
        }

        @Override
        public void onClick(View v) {
            String url = data.getTextageUrl();
            // The normal button opens the base URL unchanged. Mirror appends "R0", the reversed
            // order 7654321 and "01234567", the same shape SearchClickListener builds for SP.
            if (mirrored) url = url + "R0765432101234567";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
            Bundle param = new Bundle();
            param.putString("URL", url);
            MyApp.getAnalytics().logEvent("web_link", param);
        }
    }

    public class LaneHighlightListener implements View.OnClickListener {
        public final boolean mirrored;
        public final TextView laneView;

        public LaneHighlightListener(boolean mirrored, TextView laneView) {
            this.mirrored = mirrored;
            this.laneView = laneView;
        }

        @Override
        public void onClick(View v) {
            // Rewrites the chosen side's preview in plain or reversed order with the same
            // colouring as onCreateView. SearchClickListener later reads this text for the URL.
            String t = "<font color=\"#%s\">$0</font>";
            String color = String.format("%X", activity.getResources().getColor(R.color.colorTextBlue, activity.getTheme())).substring(2);
            String text = mirrored ? "7654321" : "1234567";
            laneView.setText(Html.fromHtml(text.replaceAll("([246])", String.format(t, color))));
        }
    }

    public class FlipClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            flipped = !flipped;
            ((Button) v).setText(flipped ? "FLIP" : "OFF");
            refreshTicketList();
        }
    }

    public class LaneSwitchListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // In box mode, refreshTicketList ignores the order of the digits. The button shows
            // ボックス (box) in that mode and ストレート (straight) otherwise.
            boxMode = !boxMode;
            laneSwitchButton.setText(boxMode ? "ボックス" : "ストレート");
            refreshTicketList();
        }
    }

    public class TicketOpenListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, TicketActivity.class);
            startActivity(intent);
        }
    }

    public class HelpClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The help text explains the search box: straight matches digit order, box ignores it,
            // '.' matches any lane, '-' any white-key lane and '/' any black-key lane. Repeated
            // arrangements show the nearest expiry.
            new AlertDialog.Builder(activity)
                    .setTitle("検索ボックスの説明")
                    .setMessage("ストレート：数字の並びの順序が一致したものを検索します\n" +
                            "ボックス：数字が一致すれば並びの順序は問わず検索します\n" +
                            "\n" +
                            ". は任意のレーンと一致します\n" +
                            "- は任意の白鍵盤レーンと一致します\n" +
                            "/ は任意の黒鍵盤レーンと一致します\n" +
                            "\n" +
                            "同じ配置のチケットを複数枚持っている場合、有効期限は最短の期限を表示します")
                    .setPositiveButton("OK", null)
                    .show();
        }
    }

    public class OrderToggleListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Pre-increment then modulo cycles 0, 1, 2, 0: from 2, ++ gives 3 and 3 % 3 gives 0.
            sortIndex = ++sortIndex % 3;
            // The labels read lane order, expiry order and count order, matching the columns lane,
            // date and count in refreshTicketList.
            String[] label = {"配置順", "期限順", "枚数順"};
            ((Button) v).setText(label[sortIndex]);
            refreshTicketList();
        }
    }

    public class DirToggleListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Switches refreshTicketList between ASC and DESC; ▼ marks descending and ▲ ascending.
            descending = !descending;
            ((Button) v).setText(descending ? "▼" : "▲");
            refreshTicketList();
        }
    }

    public class EditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Handles the keyboard's Done action and a hardware Enter press. The event is null for
            // plain IME actions, and the ACTION_DOWN check keeps the key-up of the same press from
            // matching.
            if (actionId == EditorInfo.IME_ACTION_DONE ||
                    (event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
                            event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Returning true consumes the action; anything else returns false and gets the
                // default handling.
                return true;
            }
            return false;
        }
    }

    public class SearchClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String url = data.getTextageUrl();
            // For SP, the 1P order is followed by "01234567". Otherwise both sides are joined by
            // "0", so 1234567 and 7654321 give "R0123456707654321".
            if (data.getStyleName().equals("SP")) {
                url += "R0" + lane1pView.getText() + "01234567";
            } else {
                // Every "?D" in the base URL becomes "?F" before the lanes are appended.
                if (flipped) url = url.replace("?D", "?F");
                url += "R0" + lane1pView.getText() + "0" + lane2pView.getText();
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
            Bundle param = new Bundle();
            param.putString("URL", url);
            MyApp.getAnalytics().logEvent("web_link", param);
        }
    }

    public class LaneTextWatcher implements TextWatcher {
        public EditText laneEdit;

        public LaneTextWatcher(EditText laneEdit) {
            this.laneEdit = laneEdit;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Strip any character other than lane digits and the wildcards . - /
            Pattern p = Pattern.compile("^[1-7.\\-/]*$");
            Matcher m = p.matcher(s);
            // A full match means nothing needs stripping. This also ends the nested call that the
            // setText below causes.
            if (!m.find()) {
                int editEnd = laneEdit.getSelectionEnd();
                // setText re-enters this watcher with the cleaned text, which then passes the
                // check above.
                laneEdit.setText(s.toString().replaceAll("[^1-7.\\-/]", ""));
                // Typing "a" at the end of "12" gives a selection end of 3 and a count of 1, so
                // the cursor lands at 2, the end of the cleaned "12".
                laneEdit.setSelection(editEnd - count);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // One flag per lane 1 to 7, indexed by c - '1'. Only the first seven characters are
            // checked.
            boolean[] appeared = new boolean[7];
            for (int i = 0; i < Math.min(s.length(), 7); i++) {
                char c = s.charAt(i);
                try {
                    // The wildcards '.', '-' and '/' are 46, 45 and 47, so c - '1' gives -3, -4 or
                    // -2. The array access throws and the catch skips them, so only digits take
                    // part in the duplicate check.
                    if (appeared[c - '1']) {
                        // A repeated digit shows レーンが重複しています (lanes are duplicated) and returns
                        // before refreshing, so the list keeps its last result.
                        laneEdit.setError("レーンが重複しています", null);
                        return;
                    }
                    appeared[c - '1'] = true;
                } catch (Exception e) {
                    continue;
                }
            }
            // The condition holds only for more than seven characters, whose message asks for
            // seven digits. Shorter input still refreshes as a prefix search.
            if (s.length() != 7 && s.length() > 7) {
                laneEdit.setError("7桁で入力してください", null);
                return;
            }
            refreshTicketList();
        }
    }

    /**
     * Groups the matching tickets by lane. Each row carries the lane, its earliest date as MM/dd
     * and its ticket count, and amountView gets matched/total.
     */
    public final void refreshTicketList() {
        SQLiteDatabase db = MyApp.getDbHelper().getReadableDatabase();
        // In box mode, "13.5" becomes "[135][135].[135]" and then "[135][135]?[135]". replaceAll
        // only rewrites matches in the original string, so the digits it inserts are not replaced
        // again. In straight mode, "3-/" becomes "3[1357][246]".
        String laneEditStr = laneEdit.getText().toString();
        // In box mode every digit may match any of the entered digits
        if (boxMode) laneEditStr = laneEditStr.replaceAll("[1-7]", "[" + laneEditStr.replaceAll("[^1-7]", "") + "]");
        // Turn the wildcards into GLOB patterns: any lane, white key lanes, black key lanes
        laneEditStr = laneEditStr.replace(".", "?").replace("-", "[1357]").replace("/", "[246]");
        // ORDER BY is built only from these three fixed names chosen by sortIndex, and the typed
        // pattern goes in as a bound argument.
        String[] column = {"lane", "date", "count"};
        String order = column[sortIndex] + (descending ? " DESC" : " ASC");
        ArrayList<Map<String, String>> list = new ArrayList<>();
        Cursor cursor;
        String sql = "SELECT lane, MIN(date), COUNT(lane) AS count FROM ticket WHERE lane GLOB ? GROUP BY lane ORDER BY " + order;
        int amount = 0;
        try {
            // The trailing * makes this a prefix match: empty input becomes "*" and lists every
            // lane, while "31" matches any lane starting with 31.
            cursor = db.rawQuery(sql, new String[]{laneEditStr + "*"});
            while (cursor.moveToNext()) {
                HashMap<String, String> map = new HashMap<>();
                map.put("lane", cursor.getString(0));
                // MIN(date) is read as milliseconds since the epoch. With several tickets for one
                // lane, the earliest is shown.
                map.put("date", new SimpleDateFormat("MM/dd", Locale.JAPANESE).format(cursor.getLong(1)));
                map.put("count", String.valueOf(cursor.getInt(2)));
                // amount sums the counts of the matched lanes and total counts every ticket, so
                // lanes with 2, 1 and 2 tickets out of 40 show "5/40".
                amount += cursor.getInt(2);
                list.add(map);
            }
            cursor.close();
            cursor = db.rawQuery("SELECT COUNT(lane) AS amount FROM ticket", null);
            if (cursor.moveToNext()) {
                int total = cursor.getInt(0);
                amountView.setText(amount + "/" + total);
            }
            cursor.close();
        } catch (SQLiteException ignore) {}

        // Each refresh sets a new adapter, and both lane views are passed along with the rows.
        LaneAdapter adapter = new LaneAdapter(activity, list,
                R.layout.ticket_list_row, lane1pView, lane2pView);
        ticketList.setAdapter(adapter);
    }
}
