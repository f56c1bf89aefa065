// Stand-in for the obfuscated name of Fragment: the served Fragment calls the short names that
// the app's sections override (Y for its view, o0 on resume).
package b.k.a;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class c_2 extends Fragment {

    /** The fragment's view (onCreateView). */
    public View Y(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** Runs on resume (onResume). */
    public void o0() {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return Y(inflater, container, savedInstanceState);
    }

    @Override
    public final void onResume() {
        super.onResume();
        o0();
    }

    /** The activity. */
    public final FragmentActivity f() {
        return getActivity();
    }

    /** A string resource. */
    public final String D(int resId) {
        return getString(resId);
    }

    /** Starts an activity. */
    public final void c1(Intent intent) {
        startActivity(intent);
    }
}
