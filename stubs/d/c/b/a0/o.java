// Stand-in for Firebase Functions' FunctionsException (obfuscated name d.c.b.a0.o): a failed call,
// with its code (n) and details (o).
package d.c.b.a0;

public class o extends Exception {
    public enum Code { NOT_FOUND, INVALID_ARGUMENT, UNAUTHENTICATED, UNAVAILABLE, INTERNAL }

    /** Code. */
    public final Code n;
    /** Details. */
    public final Object o;

    public o(String message, Code code, Object details) {
        super(message);
        this.n = code;
        this.o = details;
    }
}
