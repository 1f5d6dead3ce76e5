// Stand-in for MPAndroidChart's CombinedChart: a plain View that keeps the bar and line data, the
// axes, legend, description flag, marker and view port the app sets, draws them with Canvas (grouped
// bars, lines, axis labels through the axis formatters, value labels through the data sets'
// formatters, the legend), pans sideways on a drag, and on a tap highlights the nearest entry,
// calling the marker view's a(entry, highlight) and getOffset() and drawing the marker there.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import d.b.a.a.d.Description;
import d.b.a.a.d.e_2;
import d.b.a.a.d.f_2;
import d.b.a.a.d.h_2;
import d.b.a.a.d.i_2;
import d.b.a.a.d.j;
import d.b.a.a.e.DataSet;
import d.b.a.a.e.b_2;
import d.b.a.a.e.k;
import d.b.a.a.e.m;
import d.b.a.a.e.o;
import d.b.a.a.m.g_2;

import java.util.ArrayList;
import java.util.List;

/**
 * The draw-order kinds are only bar and line, where the library's CombinedChart also draws bubble,
 * candle and scatter data. Axis lines, the description and selection listeners are never drawn or
 * called, although the library provides them by default.
 */
public class CombinedChart extends View {
    /** Kinds of data, in the order they are drawn. */
    public enum a { BAR, LINE }

    /** The X axis. */
    public final i_2 n0 = new i_2();
    /** The view port: touch matrix, content rect, scale limits. */
    public final d.b.a.a.m.h_2 G = new d.b.a.a.m.h_2();
    /** Matrix buffer for callers. */
    public final Matrix y0 = new Matrix();
    public final j axisLeft = new j(j.a.LEFT);
    public final j axisRight = new j(j.a.RIGHT);
    public final e_2 legend = new e_2();
    public final Description description = new Description();
    public k data;
    public a[] drawOrder = {a.BAR, a.LINE};
    public h_2 marker;
    public boolean drawGridBackground;
    public boolean drawBarShadow;
    public String noDataText = "No chart data available.";
    /** The highlighted entry and its highlight, or null. */
    public m highlighted;
    public d.b.a.a.g.d_2 highlight;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] values = new float[9];
    private final float pad = g_2.d(4f);
    private final float axisTextSize = g_2.d(10f);
    private float scaleX = 1f;
    private float transX;
    private Float pendingMoveX;
    private float downX;
    private float lastX;
    private boolean dragging;

    public CombinedChart(Context context) {
        super(context);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public i_2 getXAxis() {
        return n0;
    }

    public j getAxisLeft() {
        return axisLeft;
    }

    public j getAxisRight() {
        return axisRight;
    }

    public Description getDescription() {
        return description;
    }

    public e_2 getLegend() {
        return legend;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setDrawOrder(a[] order) {
        drawOrder = order;
    }

    public void setMarker(h_2 markerView) {
        marker = markerView;
    }

    /** Takes the data, computes the axis ends the app did not fix, and clears the highlight. */
    public void setData(k newData) {
        data = newData;
        highlighted = null;
        highlight = null;
        calcBounds();
        e();
        invalidate();
    }

    /** The smallest X range that may fill the width: sets the maximum X scale. */
    public void setVisibleXRangeMinimum(float minRange) {
        if (minRange > 0) {
            G.f = n0.D / minRange;
            G.n(G.a, this, true);
        }
    }

    /** Zooms by the factors around the point (px in this view). */
    public void t(float scaleX, float scaleY, float x, float y) {
        Matrix matrix = new Matrix(G.a);
        matrix.postScale(scaleX, scaleY, x - G.b.left, y - G.b.top);
        G.n(matrix, this, true);
    }

    /** Scrolls so that x is at the left edge (as far as it goes; Float.MAX_VALUE means the right end). */
    public void r(float x) {
        if (G.b.width() <= 0) {
            pendingMoveX = x;
            return;
        }
        Matrix matrix = new Matrix(G.a);
        float[] v = new float[9];
        matrix.getValues(v);
        v[Matrix.MTRANS_X] = -((x - n0.C) / range(n0) * G.b.width() * v[Matrix.MSCALE_X]);
        matrix.setValues(v);
        G.n(matrix, this, true);
    }

    /** Recomputes the content rect from the size, the Y axis labels and the legend. */
    public void e() {
        float w = getWidth();
        float h = getHeight();
        paint.setTextSize(axisTextSize);
        float textHeight = paint.getFontSpacing();
        float left = data == null ? 0 : yLabelWidth(axisLeft) + 2 * pad;
        float right = data == null ? 0 : yLabelWidth(axisRight) + 2 * pad;
        float legendHeight = legend.layout(null, paint, legendEntries(), pad, 0, w - 2 * pad);
        float bottom = h - textHeight - 2 * pad - legendHeight - Math.max(0, legend.b);
        G.b.set(left, pad + textHeight / 2, Math.max(left, w - right), Math.max(pad, bottom));
        G.k(G.a, G.b);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        e();
        if (pendingMoveX != null && G.b.width() > 0) {
            float x = pendingMoveX;
            pendingMoveX = null;
            r(x);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        if (data == null) {
            paint.setColor(Color.DKGRAY);
            paint.setTextSize(g_2.d(12f));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText == null ? "" : noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            paint.setTextAlign(Paint.Align.LEFT);
            return;
        }
        readMatrix();
        RectF c = G.b;
        if (drawGridBackground) {
            paint.setColor(0xFFF0F0F0);
            canvas.drawRect(c, paint);
        }
        drawYAxis(canvas, axisLeft);
        drawYAxis(canvas, axisRight);
        drawXAxis(canvas);
        canvas.save();
        canvas.clipRect(c);
        for (a kind : drawOrder) {
            if (kind == a.BAR) {
                drawBars(canvas);
            } else {
                drawLines(canvas);
            }
        }
        canvas.restore();
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(axisTextSize);
        float legendTop = c.bottom + paint.getFontSpacing() + 2 * pad;
        legend.layout(canvas, paint, legendEntries(), pad, legendTop, getWidth() - 2 * pad);
        drawMarker(canvas);
    }

    /** A drag pans sideways; a tap highlights the entry nearest to it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragging = true;
                }
                if (dragging) {
                    Matrix matrix = new Matrix(G.a);
                    matrix.postTranslate(event.getX() - lastX, 0);
                    G.n(matrix, this, true);
                }
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    highlightAt(event.getX(), event.getY());
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Each tap inside the content area replaces the highlight. The library instead clears the
     * highlight when the value that is already highlighted is tapped again, and it also reports
     * the selection to a value-selected listener, which this class lacks.
     */
    private void highlightAt(float x, float y) {
        highlighted = null;
        highlight = null;
        if (data != null && G.b.contains(x, y)) {
            readMatrix();
            double best = Double.MAX_VALUE;
            int index = 0;
            for (DataSet<?> set : sets()) {
                j axis = axisOf(set);
                boolean bar = set instanceof b_2;
                float base = py(Math.max(0, axis.C), axis);
                for (m entry : set.entries) {
                    float top = py(entry.y, axis);
                    float dy = bar && y >= Math.min(top, base) && y <= Math.max(top, base) ? 0 : Math.abs(top - y);
                    double distance = Math.hypot(px(entry.p) - x, dy);
                    if (distance < best) {
                        best = distance;
                        highlighted = entry;
                        highlight = new d.b.a.a.g.d_2(entry.p, entry.y, index);
                    }
                }
                index++;
            }
            if (highlighted != null && marker != null) {
                marker.a(highlighted, highlight);
            }
        }
        invalidate();
    }

    /**
     * Each side's Y range starts from zero and gets 5% extra space above the largest value, so it
     * always includes zero. The library's Y axis instead pads the data's own minimum and maximum
     * by 10% below and above by default.
     */
    private void calcBounds() {
        float xMin = Float.MAX_VALUE;
        float xMax = -Float.MAX_VALUE;
        float[] left = {0f, -Float.MAX_VALUE};
        float[] right = {0f, -Float.MAX_VALUE};
        float halfBar = data.k == null ? 0 : data.k.j / 2;
        for (DataSet<?> set : sets()) {
            float half = set instanceof b_2 ? halfBar : 0;
            float[] bounds = axisOf(set) == axisRight ? right : left;
            for (m entry : set.entries) {
                xMin = Math.min(xMin, entry.p - half);
                xMax = Math.max(xMax, entry.p + half);
                bounds[0] = Math.min(bounds[0], entry.y);
                bounds[1] = Math.max(bounds[1], entry.y);
            }
        }
        if (xMin > xMax) {
            xMin = 0;
            xMax = 1;
        }
        n0.calc((float) Math.floor(xMin), xMax);
        for (float[] bounds : new float[][] {left, right}) {
            if (bounds[1] < bounds[0]) {
                bounds[1] = bounds[0] + 1;
            }
            (bounds == left ? axisLeft : axisRight).calc(bounds[0], bounds[1] + (bounds[1] - bounds[0]) * 0.05f);
        }
    }

    private List<DataSet<?>> sets() {
        List<DataSet<?>> sets = new ArrayList<>();
        if (data != null && data.j != null) {
            sets.addAll(data.j.i);
        }
        if (data != null && data.k != null) {
            sets.addAll(data.k.i);
        }
        return sets;
    }

    private j axisOf(DataSet<?> set) {
        return set.d_4 == j.a.RIGHT ? axisRight : axisLeft;
    }

    private f_2[] legendEntries() {
        if (legend.g && legend.f != null) {
            return legend.f;
        }
        List<f_2> entries = new ArrayList<>();
        for (DataSet<?> set : sets()) {
            f_2 entry = new f_2();
            entry.a = set.label;
            entry.f = set.color(0);
            entry.b = set instanceof o ? e_2.b_2.LINE : e_2.b_2.SQUARE;
            entries.add(entry);
        }
        return entries.toArray(new f_2[0]);
    }

    private void readMatrix() {
        G.a.getValues(values);
        scaleX = values[Matrix.MSCALE_X];
        transX = values[Matrix.MTRANS_X];
    }

    private static float range(d.b.a.a.d.a axis) {
        return axis.D > 0 ? axis.D : 1f;
    }

    private float px(float x) {
        return G.b.left + transX + (x - n0.C) / range(n0) * G.b.width() * scaleX;
    }

    private float xAt(float px) {
        return (px - G.b.left - transX) / (G.b.width() * scaleX) * range(n0) + n0.C;
    }

    private float py(float y, j axis) {
        return G.b.bottom - (y - axis.C) / range(axis) * G.b.height();
    }

    /** Y label values: about five round steps (at least the granularity) from C to B. */
    private float[] yTicks(j axis) {
        double raw = range(axis) / 5.0;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double ratio = raw / magnitude;
        double step = (ratio > 5 ? 10 : ratio > 2 ? 5 : ratio > 1 ? 2 : 1) * magnitude;
        if (axis.q) {
            step = Math.max(step, axis.p);
        }
        double first = Math.ceil(axis.C / step);
        int count = (int) Math.min(50, Math.floor(axis.B / step) - first + 1);
        float[] ticks = new float[Math.max(0, count)];
        for (int i = 0; i < ticks.length; i++) {
            ticks[i] = (float) ((first + i) * step);
        }
        return ticks;
    }

    private float yLabelWidth(j axis) {
        float width = 0;
        for (float tick : yTicks(axis)) {
            width = Math.max(width, paint.measureText(axis.label(tick)));
        }
        return width;
    }

    private void drawYAxis(Canvas canvas, j axis) {
        RectF c = G.b;
        paint.setTextSize(axisTextSize);
        paint.setTextAlign(axis == axisLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float x = axis == axisLeft ? c.left - pad : c.right + pad;
        for (float tick : yTicks(axis)) {
            float y = py(tick, axis);
            if (axis.r) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(c.left, y, c.right, y, paint);
            }
            paint.setColor(Color.DKGRAY);
            canvas.drawText(axis.label(tick), x, y - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    /** X labels at steps of the granularity, skipping steps so labels do not overlap. */
    private void drawXAxis(Canvas canvas) {
        RectF c = G.b;
        float unit = n0.q && n0.p > 0 ? n0.p : 1f;
        float perUnit = G.b.width() * scaleX / range(n0);
        if (!(perUnit > 0)) {
            return;
        }
        float from = xAt(c.left);
        float to = xAt(c.right);
        paint.setTextSize(axisTextSize);
        paint.setTextAlign(Paint.Align.CENTER);
        float labelWidth = Math.max(paint.measureText(n0.label((float) Math.floor(from))), paint.measureText("0000"));
        float step = unit * (float) Math.ceil((labelWidth + 2 * pad) / (unit * perUnit));
        float baseline = c.bottom + pad - paint.ascent();
        for (double v = Math.floor(from / step) * step; v <= to; v += step) {
            float line = px((float) v);
            if (n0.r && line >= c.left && line <= c.right) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(line, c.top, line, c.bottom, paint);
            }
            float x = n0.u ? px((float) v + unit / 2) : line;
            if (x >= c.left && x <= c.right) {
                paint.setColor(Color.DKGRAY);
                canvas.drawText(n0.label((float) v), x, baseline, paint);
            }
        }
    }

    private void drawBars(Canvas canvas) {
        if (data.k == null) {
            return;
        }
        RectF c = G.b;
        float half = data.k.j / 2;
        float perUnit = c.width() * scaleX / range(n0);
        for (b_2 set : data.k.i) {
            j axis = axisOf(set);
            float base = py(Math.max(0, axis.C), axis);
            for (int i = 0; i < set.entries.size(); i++) {
                m entry = set.entries.get(i);
                float left = px(entry.p - half);
                float right = px(entry.p + half);
                if (right < c.left || left > c.right) {
                    continue;
                }
                paint.setStyle(Paint.Style.FILL);
                if (drawBarShadow) {
                    paint.setColor(0x20000000);
                    canvas.drawRect(left, c.top, right, c.bottom, paint);
                }
                float top = py(entry.y, axis);
                paint.setColor(set.color(i));
                canvas.drawRect(left, Math.min(top, base), right, Math.max(top, base), paint);
                drawValue(canvas, set, entry.y, (left + right) / 2, Math.min(top, base) - pad / 2, perUnit);
            }
        }
    }

    private void drawLines(Canvas canvas) {
        if (data.j == null) {
            return;
        }
        float perUnit = G.b.width() * scaleX / range(n0);
        for (o set : data.j.i) {
            j axis = axisOf(set);
            Path path = new Path();
            for (int i = 0; i < set.entries.size(); i++) {
                m entry = set.entries.get(i);
                if (i == 0) {
                    path.moveTo(px(entry.p), py(entry.y, axis));
                } else {
                    path.lineTo(px(entry.p), py(entry.y, axis));
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.z);
            paint.setColor(set.color(0));
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            float radius = Math.max(set.z, g_2.d(1.5f));
            boolean circles = set.B != null && !set.B.isEmpty() && perUnit > radius * 3;
            for (int i = 0; i < set.entries.size(); i++) {
                m entry = set.entries.get(i);
                float x = px(entry.p);
                float y = py(entry.y, axis);
                if (circles) {
                    paint.setColor(set.B.get(i % set.B.size()));
                    canvas.drawCircle(x, y, radius, paint);
                }
                drawValue(canvas, set, entry.y, x, y - radius - pad / 2, perUnit);
            }
        }
    }

    /** A value label through the set's formatter, centred above a point, when it fits the width. */
    private void drawValue(Canvas canvas, DataSet<?> set, float value, float x, float y, float maxWidth) {
        if (set.valueFormatter == null) {
            return;
        }
        String text = set.valueFormatter.b(value);
        paint.setTextSize(set.m);
        if (text == null || text.isEmpty() || paint.measureText(text) > maxWidth) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.DKGRAY);
        canvas.drawText(text, x, y, paint);
        paint.setTextAlign(Paint.Align.LEFT);
    }

    /** A line at the highlighted entry and the marker view at its point plus the marker's offset. */
    private void drawMarker(Canvas canvas) {
        if (highlighted == null || highlight == null) {
            return;
        }
        float x = px(highlighted.p);
        j axis = axisRight;
        List<DataSet<?>> sets = sets();
        if (highlight.dataSetIndex < sets.size()) {
            axis = axisOf(sets.get(highlight.dataSetIndex));
        }
        float y = py(highlighted.y, axis);
        paint.setColor(0xFF505050);
        paint.setStrokeWidth(g_2.d(1f));
        canvas.drawLine(x, G.b.top, x, G.b.bottom, paint);
        if (marker != null) {
            d.b.a.a.m.d_2 offset = marker.getOffset();
            float left = Math.max(0, Math.min(x + offset.x, getWidth() - marker.getWidth()));
            float top = Math.max(0, Math.min(y + offset.y, getHeight() - marker.getHeight()));
            canvas.save();
            canvas.translate(left, top);
            marker.draw(canvas);
            canvas.restore();
        }
    }
}
