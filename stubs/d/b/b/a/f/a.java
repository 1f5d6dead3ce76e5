// Stand-in for CompactCalendarView's Event (obfuscated name d.b.b.a.f.a): a coloured mark on the day
// that holds the time. The colour may be a colour resource id, which the view resolves.
package d.b.b.a.f;

public class a {
    public final int color;
    public final long timeInMillis;

    public a(int color, long timeInMillis) {
        this.color = color;
        this.timeInMillis = timeInMillis;
    }
}
