// Stand-in for the obfuscated name of AlertDialog: its builder a_2 hands on to the served
// AlertDialog.Builder.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;

public class d_2 {

    public static class a_2 extends AlertDialog.Builder {

        public a_2(Context context) {
            super(context);
        }

        /** Title. */
        public a_2 i(CharSequence title) {
            setTitle(title);
            return this;
        }

        /** Positive button. */
        public a_2 h(CharSequence text, DialogInterface.OnClickListener listener) {
            setPositiveButton(text, listener);
            return this;
        }

        /** Negative button. */
        public a_2 f(CharSequence text, DialogInterface.OnClickListener listener) {
            setNegativeButton(text, listener);
            return this;
        }

        /** Shows the dialog. */
        public AlertDialog j() {
            return show();
        }
    }
}
