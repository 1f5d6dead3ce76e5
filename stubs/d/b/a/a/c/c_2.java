// Stand-in for MPAndroidChart's PieChart (obfuscated name d.b.a.a.c.c_2): a plain View that keeps the
// pie data and settings the app sets and draws the slices (from the top, clockwise, in the data set's
// colours), the hole, each slice's label and its value through the data set's formatter (as a
// percentage of the total when setUsePercentValues(true)), the center text and, when enabled, a legend.
package d.b.a.a.c;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import d.b.a.a.d.Description;
import d.b.a.a.d.e_2;
import d.b.a.a.d.f_2;
import d.b.a.a.e.q;
import d.b.a.a.e.s;
import d.b.a.a.m.g_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses the first legend.layout call's return value as the legend's height, fits the pie into the
 * height left above it, then draws slices, rings, labels and center text, and calls legend.layout
 * again at the bottom with the canvas; unlike MPAndroidChart's PieChart, a chart that rotates and
 * highlights slices on touch, this View has no touch handling.
 */
public class c_2 extends View {
    public q data;
    public final e_2 legend = new e_2();
    public Description description = new Description();
    public CharSequence centerText = "";
    /** Center text size in px. */
    public float centerTextSize = g_2.d(12f);
    /** Hole radius, percent of the pie radius. */
    public float holeRadius = 50f;
    /** Radius of the half-transparent ring around the hole, percent of the pie radius. */
    public float transparentCircleRadius = 55f;
    public int entryLabelColor = Color.WHITE;
    public boolean usePercentValues;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public c_2(Context context) {
        super(context);
    }

    public c_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(q pieData) {
        data = pieData;
        invalidate();
    }

    public e_2 getLegend() {
        return legend;
    }

    /**
     * The description is kept but onDraw never draws it, whereas PieChart draws an enabled
     * description in a corner.
     */
    public void setDescription(Description value) {
        description = value;
    }

    public void setCenterText(CharSequence text) {
        centerText = text;
    }

    /** Center text size in dp. */
    public void setCenterTextSize(float size) {
        centerTextSize = g_2.d(size);
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public void setEntryLabelColor(int color) {
        entryLabelColor = color;
    }

    /** When true the values given to the formatter are percentages of the total. */
    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float pad = g_2.d(8f);
        List<s> entries = data == null || data.set == null ? new ArrayList<>() : data.set.entries;
        List<f_2> legendEntries = new ArrayList<>();
        float total = 0;
        for (int i = 0; i < entries.size(); i++) {
            total += entries.get(i).y;
            f_2 entry = new f_2();
            entry.a = entries.get(i).q;
            entry.f = data.set.color(i);
            legendEntries.add(entry);
        }
        f_2[] shown = legend.g ? legend.f : legendEntries.toArray(new f_2[0]);
        float legendHeight = legend.layout(null, paint, shown, pad, 0, getWidth() - 2 * pad);
        float radius = (Math.min(getWidth(), getHeight() - legendHeight) - 2 * pad) / 2;
        // With null data, no entries or a zero total, only the center text and legend are drawn
        // here; PieChart instead shows its no-data text when data is null.
        if (radius <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = (getHeight() - legendHeight) / 2f;
        paint.setStyle(Paint.Style.FILL);
        if (total > 0) {
            RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
            float angle = 270f;
            for (int i = 0; i < entries.size(); i++) {
                float sweep = entries.get(i).y / total * 360f;
                paint.setColor(data.set.color(i));
                canvas.drawArc(oval, angle, sweep, true, paint);
                angle += sweep;
            }
            if (transparentCircleRadius > holeRadius) {
                paint.setColor(0x64FFFFFF);
                canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100, paint);
            }
            if (holeRadius > 0) {
                paint.setColor(Color.WHITE);
                canvas.drawCircle(cx, cy, radius * holeRadius / 100, paint);
            }
            drawLabels(canvas, entries, total, cx, cy, radius);
        }
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.BLACK);
        paint.setTextSize(centerTextSize);
        String[] lines = String.valueOf(centerText == null ? "" : centerText).split("\n");
        float lineHeight = paint.getFontSpacing();
        float y = cy - lineHeight * (lines.length - 1) / 2 - (paint.ascent() + paint.descent()) / 2;
        for (String line : lines) {
            canvas.drawText(line, cx, y, paint);
            y += lineHeight;
        }
        paint.setTextAlign(Paint.Align.LEFT);
        legend.layout(canvas, paint, shown, pad, getHeight() - legendHeight - pad, getWidth() - 2 * pad);
    }

    /** Each slice's label and formatted value, stacked at the middle of the slice's ring. */
    private void drawLabels(Canvas canvas, List<s> entries, float total, float cx, float cy, float radius) {
        float ring = holeRadius > 0 ? radius * (1 + holeRadius / 100) / 2 : radius * 0.65f;
        float angle = 270f;
        paint.setTextAlign(Paint.Align.CENTER);
        for (s entry : entries) {
            float sweep = entry.y / total * 360f;
            double middle = Math.toRadians(angle + sweep / 2);
            angle += sweep;
            float x = cx + ring * (float) Math.cos(middle);
            float y = cy + ring * (float) Math.sin(middle);
            String label = entry.q == null ? "" : entry.q;
            String value = "";
            if (data.set.valueFormatter != null) {
                value = data.set.valueFormatter.b(usePercentValues ? entry.y / total * 100f : entry.y);
            }
            paint.setTextSize(g_2.d(13f));
            float labelHeight = label.isEmpty() ? 0 : paint.getFontSpacing();
            paint.setTextSize(data.set.m);
            float valueHeight = value == null || value.isEmpty() ? 0 : paint.getFontSpacing();
            float top = y - (labelHeight + valueHeight) / 2;
            if (labelHeight > 0) {
                paint.setTextSize(g_2.d(13f));
                paint.setColor(entryLabelColor);
                canvas.drawText(label, x, top - paint.ascent(), paint);
            }
            if (valueHeight > 0) {
                paint.setTextSize(data.set.m);
                paint.setColor(Color.BLACK);
                canvas.drawText(value, x, top + labelHeight - paint.ascent(), paint);
            }
        }
        paint.setTextAlign(Paint.Align.LEFT);
    }
}
