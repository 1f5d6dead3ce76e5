// Stand-in for Play services' ApiException (obfuscated name d.c.a.b.e.m.b_2): a failed call's status.
package d.c.a.b.e.m;

import com.google.android.gms.common.api.Status;

public class b_2 extends Exception {
    public final Status status;

    public b_2(Status status) {
        super(status.statusCode + ": " + (status.statusMessage == null ? "" : status.statusMessage));
        this.status = status;
    }
}
