// Stand-in for the obfuscated name of Glide: hands on to the served Glide.
package c.a.a;

import android.content.Context;

import com.bumptech.glide.Glide;

public class c_2 {

    /** The request manager for a context (Glide.with). */
    public static j t(Context context) {
        return new j(Glide.with(context));
    }
}
