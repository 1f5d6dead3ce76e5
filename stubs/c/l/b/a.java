// Stand-in for androidx.fragment's BackStackRecord (obfuscated name c.l.b.a): a transaction begun on a manager.
package c.l.b;

public class a extends z {

    public a(r manager) {
        super(manager.base.beginTransaction());
    }
}
