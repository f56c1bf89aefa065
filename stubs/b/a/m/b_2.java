// Stand-in for the obfuscated name of the support ActionMode: hands on to the served one. Its
// interface a_2 is the callback that androidx.appcompat.app.e.E reports to.
package b.a.m;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

public class b_2 {

    private final ActionMode mode;

    public b_2(ActionMode mode) {
        this.mode = mode;
    }

    /** Finishes the mode. */
    public void c() {
        mode.finish();
    }

    /** Sets the title. */
    public void r(CharSequence title) {
        mode.setTitle(title);
    }

    /** The menu inflater. */
    public MenuInflater f() {
        return mode.getMenuInflater();
    }

    public interface a_2 {
        /** On create. */
        boolean d(b_2 mode, Menu menu);

        /** On prepare. */
        boolean a(b_2 mode, Menu menu);

        /** On an action. */
        boolean c(b_2 mode, MenuItem item);

        /** On destroy. */
        void b(b_2 mode);
    }
}
