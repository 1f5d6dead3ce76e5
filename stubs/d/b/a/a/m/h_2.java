// Stand-in for MPAndroidChart's ViewPortHandler (obfuscated name d.b.a.a.m.h_2): the chart's touch
// matrix (scale and translation of the content, in px relative to the content rect) and its limits.
package d.b.a.a.m;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

public class h_2 {
    /** Touch matrix: index 0 is the X scale, 4 the Y scale, 2 and 5 the X and Y translation. */
    public final Matrix a = new Matrix();
    /** Content rect: the area the data is drawn in. */
    public final RectF b = new RectF();
    /** Minimum Y scale. */
    public float e = 1f;
    /** Maximum X scale. */
    public float f = Float.MAX_VALUE;
    /** Minimum X scale. */
    public float g = 1f;
    /** Value buffer for callers. */
    public final float[] o = new float[9];
    private final float[] values = new float[9];

    /**
     * Limits the matrix in place: the X scale to [g, f] (the minimum wins when f is below it), the Y
     * scale to at least e, and the translation so the content never leaves its rect.
     */
    public void k(Matrix matrix, RectF content) {
        matrix.getValues(values);
        float scaleX = Math.max(g, Math.min(f, values[Matrix.MSCALE_X]));
        float scaleY = Math.max(e, values[Matrix.MSCALE_Y]);
        values[Matrix.MSCALE_X] = scaleX;
        values[Matrix.MSCALE_Y] = scaleY;
        values[Matrix.MTRANS_X] = Math.min(Math.max(values[Matrix.MTRANS_X], -content.width() * (scaleX - 1)), 0f);
        values[Matrix.MTRANS_Y] = Math.min(Math.max(values[Matrix.MTRANS_Y], -content.height() * (scaleY - 1)), 0f);
        matrix.setValues(values);
    }

    /** Takes the matrix as the touch matrix (limited), copies the result back, and redraws when asked. */
    public Matrix n(Matrix matrix, View chart, boolean invalidate) {
        a.set(matrix);
        k(a, b);
        if (invalidate) {
            chart.invalidate();
        }
        matrix.set(a);
        return matrix;
    }
}
