// Stand-in for CompactCalendarView's Event (obfuscated name d.b.b.a.f.a): a coloured mark on the day
// that holds the time and its colour.
package d.b.b.a.f;

public class a {
    public final int color;
    public final long timeInMillis;

    public a(int color, long timeInMillis) {
        this.color = color;
        this.timeInMillis = timeInMillis;
    }
}
