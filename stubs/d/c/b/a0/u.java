// Stand-in for Firebase Functions' HttpsCallableOptions (obfuscated name d.c.b.a0.u): no options
// are used by the local call.
package d.c.b.a0;

public class u {
    public u() {
    }
}
