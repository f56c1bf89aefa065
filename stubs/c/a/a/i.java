// Stand-in for the obfuscated name of Glide's RequestBuilder: hands on to the served one.
package c.a.a;

import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;

public class i<T> {

    private RequestBuilder<T> builder;

    public i(RequestBuilder<T> builder) {
        this.builder = builder;
    }

    /** Loads the path (load). */
    public i<T> s0(String path) {
        builder = builder.load(path);
        return this;
    }

    /** Also loads a thumbnail at this fraction of the size (thumbnail). */
    public i<T> v0(float sizeMultiplier) {
        builder = builder.thumbnail(sizeMultiplier);
        return this;
    }

    /** Loads into a target (into). */
    public <Y extends c.a.a.q.j.c_2<T>> Y m0(Y target) {
        return builder.into(target);
    }

    /** Loads into an image view (into). */
    public void p0(ImageView view) {
        builder.into(view);
    }
}
