// Stand-in for the obfuscated name of AppCompatActivity: the served AppCompatActivity does the
// work, under the short names that the app's code calls.
package androidx.appcompat.app;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;

public class e extends AppCompatActivity {

    /** The fragment manager, whose a() begins a transaction. */
    public b.k.a.h n() {
        return new b.k.a.h(getSupportFragmentManager());
    }

    /** Sets the toolbar as the support action bar. */
    public void D(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    /** Starts a support action mode that reports to callback; null when it is not started. */
    public b.a.m.b_2 E(final b.a.m.b_2.a_2 callback) {
        ActionMode mode = startSupportActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return callback.d(new b.a.m.b_2(mode), menu);
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return callback.a(new b.a.m.b_2(mode), menu);
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return callback.c(new b.a.m.b_2(mode), item);
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                callback.b(new b.a.m.b_2(mode));
            }
        });
        return mode == null ? null : new b.a.m.b_2(mode);
    }
}
