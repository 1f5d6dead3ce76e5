// Stand-in for CompactCalendarView's controller (obfuscated name d.b.b.a.b_2): the shown month, the
// selected day, the events, the first day of the week and the listener; o() and m() show the
// previous and next month and tell the listener the new month's first day.
package d.b.b.a;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;

import d.b.b.a.f.a;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class b_2 {
    /** Right-to-left layout (the view sets it from its layout direction). */
    public boolean H;
    /** First day of the shown month, 00:00 local time. */
    public Date month;
    /** The selected day, 00:00 local time. */
    public Date selected;
    /** A Calendar.SUNDAY ... Calendar.SATURDAY constant. */
    public int firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
    public final List<a> events = new ArrayList<>();
    public CompactCalendarView.c_2 listener;

    public b_2() {
        setCurrentDate(new Date());
    }

    /** Selects the day of the date and shows its month. */
    public void setCurrentDate(Date date) {
        Calendar calendar = dayStart(date);
        selected = calendar.getTime();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        month = calendar.getTime();
    }

    /** Shows the previous month. */
    public void o() {
        addMonths(-1);
    }

    /** Shows the next month. */
    public void m() {
        addMonths(1);
    }

    private void addMonths(int count) {
        Calendar calendar = dayStart(month);
        calendar.add(Calendar.MONTH, count);
        month = calendar.getTime();
        if (listener != null) {
            listener.b(month);
        }
    }

    /** A Calendar at 00:00 local time of the date's day. */
    public static Calendar dayStart(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
