// Stand-in for MPAndroidChart's Description (the app never names its type): only the enabled flag.
package d.b.a.a.d;

public class Description {
    /** Enabled; the stand-in has no description text to draw. */
    public boolean a_4 = true;
}
