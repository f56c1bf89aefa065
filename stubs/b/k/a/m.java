// Stand-in for the obfuscated name of FragmentTransaction: hands on to the served one.
package b.k.a;

import androidx.fragment.app.FragmentTransaction;

public class m {

    private final FragmentTransaction transaction;

    public m(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** Adds the fragment to the container. */
    public m b(int containerId, c_2 fragment) {
        transaction.add(containerId, fragment);
        return this;
    }

    /** Replaces the container's fragment. */
    public m h(int containerId, c_2 fragment) {
        transaction.replace(containerId, fragment);
        return this;
    }

    /** Commits. */
    public int e() {
        return transaction.commit();
    }
}
