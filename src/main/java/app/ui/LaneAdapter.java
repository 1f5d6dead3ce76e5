/*
 * Binds rows for a list, where each row is a string map with the keys lane, date and count. The
 * lane text is shown with every 2, 4 and 6 tinted with the app's blue text color. Two buttons per
 * row copy that row's displayed lane into the lane1Text and lane2Text views the adapter was given.
 * The buttons are hidden when the play_style preference is 1.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dratavik.iidxviewer.MyApp;
import com.dratavik.iidxviewer.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LaneAdapter extends BaseAdapter {
    public final Context context;
    public final List<Map<String, String>> items;
    public final int layoutId;
    public TextView lane1Text;
    public TextView lane2Text;

    /**
     * lane1Text and lane2Text are views outside the list that the row buttons copy into.
     */
    public LaneAdapter(Context context, ArrayList<Map<String, String>> items, int layoutId, TextView lane1Text, TextView lane2Text) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
        this.lane1Text = lane1Text;
        this.lane2Text = lane2Text;
    }

    /**
     * リストの行数を返す
     */
    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * 指定した行のオブジェクトを返す
     * @param position ListView の行数
     * @return 行数に対応した Object
     */
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @SuppressLint("Range")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Activity activity = (Activity) context;
        // The cast assumes each element is a HashMap, not just any Map.
        HashMap<String, String> item = (HashMap<String, String>)items.get(position);

        View v = convertView;

        // A recycled row view is reused; a new one is inflated without a parent.
        if (v == null) {
            v = activity.getLayoutInflater().inflate(layoutId, null);
        }
        SharedPreferences prefs = MyApp.getPreferences();

        // The ARGB color is formatted as hex, and its first two characters are then cut off to
        // leave the RGB part for the font tag: 0xFF3366CC gives FF3366CC, then 3366CC.
        String colorId = String.format(
                "%X",
                context.getResources().getColor(R.color.colorTextBlue, context.getTheme())
        );
        colorId = colorId.substring(2);

        TextView laneText = v.findViewById(R.id.lvTvLane);
        // $0 is each matched digit, so a lane of 1234567 gets 2, 4 and 6 each wrapped in a font
        // tag before Html.fromHtml parses it.
        laneText.setText(Html.fromHtml(item.get("lane")
                .replaceAll("([246])", String.format("<font color=\"#%s\">$0</font>", colorId))));
        TextView dateText = v.findViewById(R.id.lvTvDate);
        dateText.setText(item.get("date"));
        TextView countText = v.findViewById(R.id.lvTvCount);
        countText.setText(item.get("count"));

        Button lane1CopyButton = v.findViewById(R.id.btLane1);
        Button lane2CopyButton = v.findViewById(R.id.btLane2);
        // Listeners are created on every bind, so a recycled row copies from its current lane
        // view.
        lane1CopyButton.setOnClickListener(new TextCopyListener(lane1Text, laneText));
        lane2CopyButton.setOnClickListener(new TextCopyListener(lane2Text, laneText));

        // A missing preference counts as 1. INVISIBLE keeps the buttons' space in the layout.
        if (prefs.getInt("play_style", 1) == 1) {
            lane1CopyButton.setVisibility(View.INVISIBLE);
            lane2CopyButton.setVisibility(View.INVISIBLE);
        }

        return v;
    }

    /**
     * Inner class; each instance copies the source view's current text into the target view when
     * clicked.
     */
    public class TextCopyListener implements View.OnClickListener {
        public TextView target;
        public TextView source;

        public TextCopyListener(TextView target, TextView source) {
            this.target = target;
            this.source = source;
        }

        @Override
        public void onClick(View view) {
            target.setText(source.getText());
        }
    }

}
