// Stand-in for CompactCalendarView (com.github.sundeepk.compactcalendarview): a plain View that draws
// the shown month as a grid (weekday names, day numbers, a circle on the selected day, a dot in the
// event's colour on days with events) and calls the listener: a(day at 00:00) when a day cell is
// tapped, b(first day of the month) when the controller o shows another month.
package com.github.sundeepk.compactcalendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import d.b.b.a.b_2;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CompactCalendarView extends View {
    /** Listener; both callbacks have empty default bodies. */
    public interface c_2 {
        /** A day was clicked; the date is that day at 00:00 local time. */
        default void a(Date dateClicked) {
        }

        /** Another month is shown; the date is its first day at 00:00 local time. */
        default void b(Date firstDayOfNewMonth) {
        }
    }

    /** The controller: shown month, selected day, events, listener. */
    public final b_2 o = new b_2();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CompactCalendarView(Context context) {
        super(context);
    }

    public CompactCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A Calendar.SUNDAY ... Calendar.SATURDAY constant. */
    public void setFirstDayOfWeek(int day) {
        o.firstDayOfWeek = day;
        invalidate();
    }

    /** Selects the day and shows its month. */
    public void setCurrentDate(Date date) {
        o.setCurrentDate(date);
        invalidate();
    }

    /** Adds an event (a dot on its day). */
    public void a(d.b.b.a.f.a event) {
        o.events.add(event);
        invalidate();
    }

    public void setListener(c_2 listener) {
        o.listener = listener;
    }

    /** Clicks a day as a tap on its cell does: selects it, shows its month and calls the listener. */
    public void clickDay(Date day) {
        o.setCurrentDate(day);
        invalidate();
        if (o.listener != null) {
            o.listener.a(o.selected);
        }
    }

    @Override
    public void onRtlPropertiesChanged(int layoutDirection) {
        super.onRtlPropertiesChanged(layoutDirection);
        o.H = layoutDirection == LAYOUT_DIRECTION_RTL;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float dp = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (320 * dp), widthMeasureSpec),
                resolveSize((int) (7 * 36 * dp), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            Date day = dayAt(event.getX(), event.getY());
            if (day != null) {
                clickDay(day);
            }
            performClick();
        }
        return true;
    }

    /** The shown month's day in the cell at a point, or null. */
    private Date dayAt(float x, float y) {
        int row = (int) (y / (getHeight() / 7f)) - 1;
        int column = (int) (x / (getWidth() / 7f));
        if (row < 0 || column < 0 || column > 6) {
            return null;
        }
        Calendar calendar = b_2.dayStart(o.month);
        int day = row * 7 + (o.H ? 6 - column : column) - firstColumn(calendar) + 1;
        if (day < 1 || day > calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return null;
        }
        calendar.set(Calendar.DAY_OF_MONTH, day);
        return calendar.getTime();
    }

    private int firstColumn(Calendar monthStart) {
        return (monthStart.get(Calendar.DAY_OF_WEEK) - o.firstDayOfWeek + 7) % 7;
    }

    private float columnCenter(int column, float width) {
        return ((o.H ? 6 - column : column) + 0.5f) * width;
    }

    private static int dayKey(Calendar calendar) {
        return calendar.get(Calendar.YEAR) * 10000 + calendar.get(Calendar.MONTH) * 100
                + calendar.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() / 7f;
        float height = getHeight() / 7f;
        float dp = getResources().getDisplayMetrics().density;
        Calendar calendar = b_2.dayStart(o.month);
        Map<Integer, Integer> eventDays = new HashMap<>();
        for (d.b.b.a.f.a event : o.events) {
            Calendar day = Calendar.getInstance();
            day.setTimeInMillis(event.timeInMillis);
            eventDays.putIfAbsent(dayKey(day), event.color);
        }
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(Math.min(14 * dp, height * 0.45f));
        float textOffset = -(paint.ascent() + paint.descent()) / 2;
        String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
        paint.setColor(Color.DKGRAY);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(names[(o.firstDayOfWeek - 1 + i) % 7 + 1], columnCenter(i, width), height / 2 + textOffset, paint);
        }
        int first = firstColumn(calendar);
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        Calendar selected = b_2.dayStart(o.selected);
        for (int day = 1; day <= days; day++) {
            calendar.set(Calendar.DAY_OF_MONTH, day);
            int cell = first + day - 1;
            float x = columnCenter(cell % 7, width);
            float y = height * (cell / 7 + 1.5f);
            if (dayKey(calendar) == dayKey(selected)) {
                paint.setColor(0xFFD0D0D0);
                canvas.drawCircle(x, y, Math.min(width, height) * 0.42f, paint);
            }
            paint.setColor(Color.BLACK);
            canvas.drawText(String.valueOf(day), x, y + textOffset, paint);
            Integer color = eventDays.get(dayKey(calendar));
            if (color != null) {
                paint.setColor(color);
                canvas.drawCircle(x, y + height * 0.32f, Math.max(2 * dp, height * 0.06f), paint);
            }
        }
    }
}
