// Stand-in for the obfuscated name of Glide's RequestManager: hands on to the served one.
package c.a.a;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.RequestManager;

public class j {

    private final RequestManager manager;

    public j(RequestManager manager) {
        this.manager = manager;
    }

    /** A request for a bitmap (asBitmap). */
    public i<Bitmap> j() {
        return new i<>(manager.asBitmap());
    }

    /** A request for a drawable of the path (load). */
    public i<Drawable> p(String path) {
        return new i<>(manager.load(path));
    }
}
