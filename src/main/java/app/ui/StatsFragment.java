/*
 * Base fragment that draws a pie chart and a two-column legend from the records passed in its
 * arguments. Subclasses implement computeCounts to fill the parallel labels, counts and colors
 * lists. onCreateView calls it, builds chart entries only for non-zero counts, and then
 * buildLegendTable lists every category. The static percentThreshold decides which slice labels
 * and values are blanked, and percentMode switches between counts and percentages.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dratavik.iidxviewer.MyApp;
import com.dratavik.iidxviewer.R;

import d.b.a.a.c.c_2;
import d.b.a.a.e.q;
import d.b.a.a.e.r;
import d.b.a.a.e.s;
import d.b.a.a.f.d_2;
import d.b.a.a.m.g_2;

import java.util.ArrayList;

public abstract class StatsFragment
extends Fragment {
    public ArrayList<LaneData> records;
    public Activity activity;
    public ArrayList<String> labels;
    public ArrayList<Integer> counts;
    public ArrayList<Integer> colors;
    public boolean percentMode;
    public LinearLayout legendLayout;
    public c_2 pieChart;
    /**
     * A percentage from 0 to 100, shared by every instance and subclass. Subclasses set it in
     * their instance initializers.
     */
    public static float percentThreshold;

    /**
     * Must fill labels, counts and colors with the same size and the same category at each index;
     * it runs before any of them is read.
     */
    public abstract void computeCounts();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.activity = getActivity();
        Bundle args = getArguments();

        // The arguments must already hold "data" and "percent" when onCreate runs; every count and
        // ratio is taken against this list's size.
        this.records = args.getParcelableArrayList("data");
        this.percentMode = args.getBoolean("percent");
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_statistics_graph, container, false);

        this.computeCounts();

        ArrayList<s> pieData = new ArrayList<s>();
        ArrayList<Integer> pieColor = new ArrayList<Integer>();

        for (int index = 0; index < this.labels.size(); index++) {
            // Zero counts are left out of the chart but still appear in the legend.
            if (this.counts.get(index) > 0) {
                int count = this.counts.get(index);
                s entry = new s(count, this.labels.get(index));

                // Counts here are above zero, so records is not empty. For 5 of 200 records the
                // ratio is 0.025, which is below 0.04 at a threshold of 4.
                float ratio = this.counts.get(index) / (float) this.records.size();
                float threshold = percentThreshold / 100;

                // Slices below the threshold get no label
                if (ratio < threshold) {
                    entry.q = "";
                }

                pieData.add(entry);
                // pieColor is filled in step with pieData, so every kept slice keeps its own color
                // even when zero-count slices are skipped.
                pieColor.add(this.colors.get(index));
            }
        }

        r dataSet = new r(pieData, null);

        dataSet.m = g_2.d(15);
        dataSet.a_4 = pieColor;

        dataSet.T(new d_2() {
            @Override
            public final String b(float x) {
                StatsFragment fragment = StatsFragment.this;

                // In percent mode x is treated as a percentage and compared to percentThreshold
                // directly, so 3.5 with a threshold of 4 prints nothing. Otherwise x is a count
                // divided by the record total, and it is printed with no decimals.
                if (fragment.percentMode) {
                    if (x < StatsFragment.percentThreshold) {
                        return "";
                    }
                    return String.format("%.2f", x);
                } else {
                    float ratio = x / fragment.records.size();
                    float threshold = StatsFragment.percentThreshold / 100;

                    if (ratio < threshold) {
                        return "";
                    }
                    return String.format("%.0f", x);
                }
            }
        });

        q chartData = new q(dataSet);

        pieChart = view.findViewById(R.id.pieChart);
        pieChart.setData(chartData);

        pieChart.getLegend().a_4 = false;
        pieChart.setDescription(null);
        pieChart.setCenterText("" + this.records.size() + "曲");
        pieChart.setCenterTextSize(20);
        pieChart.setHoleRadius(25);
        pieChart.setTransparentCircleRadius(0);
        pieChart.setEntryLabelColor(Color.BLACK);
        // Matches the chart's value mode to the percent argument that the formatter above checks.
        pieChart.setUsePercentValues(this.percentMode);
        pieChart.invalidate();

        this.legendLayout = view.findViewById(R.id.linearLayout);

        // Runs after counts is filled; the legend reads the same parallel lists as the chart.
        this.buildLegendTable();

        return view;
    }

    /**
     * Clears the legend and adds two side-by-side tables that together list every category,
     * including those with zero count.
     */
    public final void buildLegendTable() {
        this.legendLayout.removeAllViews();

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Width 0 with weight 1 gives each of the two columns half of the row.
        layoutParams.width = 0;
        layoutParams.weight = 1;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
        tableParams.topMargin = MyApp.dpToPx(4);

        TableRow.LayoutParams rowParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        rowParams.rightMargin = MyApp.dpToPx(16);

        // Two columns; the first one takes the extra row of an odd count
        for (int i = 0; i < 2; i++) {
            TableLayout tableLayout = new TableLayout(this.activity);
            tableLayout.setGravity(Gravity.CENTER_HORIZONTAL);

            // With 7 counts, column 0 gets 3 + 1 = 4 rows because 7 % 2 = 1 is greater than 0, and
            // column 1 gets 3. With 8 counts, each column gets 4.
            int rows = this.counts.size() / 2;

            if (this.counts.size() % 2 > i) {
                ++rows;
            }

            for (int j = 0; j < rows; j++) {
                // Column 1 starts at (size + 1) / 2: with 7 counts it is 4, so it shows indices 4
                // to 6 after column 0 shows 0 to 3.
                int index = i * ((this.counts.size() + 1) / 2);

                int k = index + j;

                TableRow tableRow = new TableRow(this.activity);
                tableRow.setGravity(Gravity.CENTER_HORIZONTAL);

                TextView textView1 = new TextView(this.activity);
                String label = this.labels.get(k);
                textView1.setText(label);
                textView1.setGravity(Gravity.CENTER_HORIZONTAL);
                textView1.setTextSize(16);

                tableRow.addView(textView1, rowParams);

                TextView textView2 = new TextView(this.activity);
                String text = "";

                // The percentage is taken against all records. With an empty list, 0 * 100.0 / 0
                // gives NaN, which is printed as such.
                if (this.percentMode) {
                    Object[] args = {
                        this.counts.get(k) * 100.00
                            / this.records.size()
                    };
                    text = String.format("%.2f", args);
                } else {
                    text = "" + String.valueOf(this.counts.get(k));
                }

                textView2.setText(text);
                textView2.setGravity(Gravity.RIGHT);
                textView2.setTextSize(16);
                tableRow.addView(textView2);
                tableLayout.addView(tableRow, tableParams);
            }

            this.legendLayout.addView(tableLayout, layoutParams);
        }
    }
}
