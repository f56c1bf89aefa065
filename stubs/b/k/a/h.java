// Stand-in for the obfuscated name of FragmentManager: hands on to the served one.
package b.k.a;

import androidx.fragment.app.FragmentManager;

public class h {

    private final FragmentManager manager;

    public h(FragmentManager manager) {
        this.manager = manager;
    }

    /** Begins a transaction. */
    public m a() {
        return new m(manager.beginTransaction());
    }
}
