// Stand-in for MPAndroidChart's MarkerView (obfuscated name d.b.a.a.d.h_2): a RelativeLayout that
// inflates its layout into itself; the chart calls a(entry, highlight) when an entry is tapped, then
// draws the marker at the entry's point moved by getOffset().
package d.b.a.a.d;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.CombinedChart;

import d.b.a.a.e.m;

public class h_2 extends RelativeLayout {
    /** The chart this marker belongs to. */
    public CombinedChart chartView;

    public h_2(Context context, int layoutResource) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    public void setChartView(CombinedChart chart) {
        chartView = chart;
    }

    /** Refreshes the content for an entry; subclasses set their texts and call this, which lays the marker out. */
    public void a(m entry, d.b.a.a.g.d_2 highlight) {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        measure(unspecified, unspecified);
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    /** Offset of the marker's top left corner from the entry's point. */
    public d.b.a.a.m.d_2 getOffset() {
        return new d.b.a.a.m.d_2(0f, 0f);
    }
}
