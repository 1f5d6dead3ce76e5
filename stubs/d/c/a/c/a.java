// Stand-in for Play Core's AppUpdateManagerFactory holder (obfuscated name d.c.a.c.a): the cached
// update manager, set by the app under this class's lock.
package d.c.a.c;

import d.c.a.d.a.a.r;

public class a {
    public static r a_4;
}
