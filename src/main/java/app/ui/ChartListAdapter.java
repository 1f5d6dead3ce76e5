/*
 * Binds a list of LaneData rows to a row layout and reuses recycled rows through convertView. For
 * each row, getView sets a clear-lamp level, a "P" mark, a clipped score-rate bar whose image is
 * picked by rank, and six text fields. items is the caller's list object, not a copy, so changes
 * to that list show up on the next redraw.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratavik.iidxviewer.R;

import java.util.ArrayList;
import java.util.List;

public class ChartListAdapter extends BaseAdapter {
    public Context context;
    public List<LaneData> items;
    public int layoutId;

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    /**
     * layoutId is the layout inflated for new rows, and it must contain every view id that getView
     * looks up.
     */
    public ChartListAdapter(Context context, ArrayList<LaneData> data, int id) {
        this.context = context;
        items = data;
        this.layoutId = id;
    }

    @SuppressLint("Range")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LaneData data = (LaneData) getItem(position);
        // The context must be an Activity because its layout inflater is used. Any other Context
        // fails this cast.
        Activity activity = (Activity) context;

        // A recycled row is reused as it is, so every field below is set on each call to overwrite
        // values left from an earlier row.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(layoutId, null);
        }

        TextView lvTvClearLamp = convertView.findViewById(R.id.lvTvClearLamp);
        // The background must be a LayerDrawable whose first layer is a LevelListDrawable.
        // clearType is used as the level that picks the lamp image.
        LayerDrawable clearLampLd = (LayerDrawable) lvTvClearLamp.getBackground();
        LevelListDrawable clearLampImg = (LevelListDrawable) clearLampLd.getDrawable(0);
        clearLampImg.setLevel(data.clearType);
        // "P" is shown when every note is a pgreat or a great, for example 950 + 50 of 1000. A
        // recycled row is cleared otherwise.
        lvTvClearLamp.setText(data.notes == data.pgreat + data.great ? "P" : "");

        double scoreRate = data.getScoreRate();
        LinearLayout lvClScoreRate = convertView.findViewById(R.id.lvClBackground);
        ClipDrawable clipDrawable = (ClipDrawable) lvClScoreRate.getBackground();
        // ClipDrawable levels run from 0 to 10000. A rate of 0.8765 gives level 8765, and that
        // share of the bar is drawn.
        clipDrawable.setLevel((int)(scoreRate * 10000));
        LevelListDrawable rankDrawable = (LevelListDrawable) clipDrawable.getDrawable();
        // The LevelListDrawable inside the clip gets the rank as its level, which picks the bar's
        // image.
        rankDrawable.setLevel(data.getRank());

        ((TextView) convertView.findViewById(R.id.lvTvExScore)).setText(String.valueOf(data.exScore));
        ((TextView) convertView.findViewById(R.id.lvTvScoreRate)).setText(data.getScoreRateText());
        ((TextView) convertView.findViewById(R.id.lvTvMissCount)).setText(data.getMissCountText());
        ((TextView) convertView.findViewById(R.id.lvTvPlayCount)).setText(String.valueOf(data.playCount));
        ((TextView) convertView.findViewById(R.id.lvTvVersion)).setText(String.valueOf(data.playVersion));
        ((TextView) convertView.findViewById(R.id.lvTvDate)).setText(data.getDateText());

        return convertView;
    }
}
