// Stand-in for MPAndroidChart's data-set interface (obfuscated name d.b.a.a.h.b.a): entry count and entry by index.
package d.b.a.a.h.b;

import d.b.a.a.e.m;

public interface a {
    /** Number of entries. */
    int P();

    /** Entry at an index. */
    m f0(int index);
}
