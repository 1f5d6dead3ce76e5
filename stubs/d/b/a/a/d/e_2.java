// Stand-in for MPAndroidChart's Legend (obfuscated name d.b.a.a.d.e_2): its settings and a plain
// row layout of coloured forms and labels that the charts draw at their bottom.
package d.b.a.a.d;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import d.b.a.a.m.g_2;

public class e_2 {
    /** Legend form. */
    public enum b_2 { SQUARE, LINE }

    /** Enabled. */
    public boolean a_4 = true;
    /** Offset in px from the chart's bottom edge; only positive values move the legend. */
    public float b;
    /** Custom entries. */
    public f_2[] f = new f_2[0];
    /** Use the custom entries rather than entries made from the data sets. */
    public boolean g;

    /**
     * Lays the entries out in rows that fit the width, drawing them when a canvas is given, and
     * returns the height used (0 when disabled or empty).
     */
    public float layout(Canvas canvas, Paint paint, f_2[] entries, float left, float top, float width) {
        if (!a_4 || entries == null || entries.length == 0) {
            return 0f;
        }
        float form = g_2.d(8f);
        paint.setTextSize(g_2.d(11f));
        paint.setStyle(Paint.Style.FILL);
        float lineHeight = Math.max(form, paint.getFontSpacing());
        float x = left;
        float y = top;
        for (f_2 entry : entries) {
            String label = entry.a == null ? "" : entry.a;
            float w = form * 1.5f + paint.measureText(label);
            if (x > left && x + w > left + width) {
                x = left;
                y += lineHeight;
            }
            if (canvas != null) {
                float cy = y + lineHeight / 2;
                paint.setColor(entry.f);
                if (entry.b == b_2.LINE) {
                    canvas.drawRect(x, cy - g_2.d(1f), x + form, cy + g_2.d(1f), paint);
                } else {
                    canvas.drawRect(x, cy - form / 2, x + form, cy + form / 2, paint);
                }
                paint.setColor(Color.DKGRAY);
                canvas.drawText(label, x + form * 1.5f, cy - (paint.ascent() + paint.descent()) / 2, paint);
            }
            x += w + form;
        }
        return y + lineHeight - top;
    }
}
