// Stand-in for the obfuscated name of Glide's CustomTarget: the served CustomTarget calls b when
// the resource is ready and f when it is cleared.
package c.a.a.q.j;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import c.a.a.q.k.b_2;

public abstract class c_2<T> extends CustomTarget<T> {

    /** The resource is ready. */
    public abstract void b(T resource, b_2<? super T> transition);

    /** The resource is cleared. */
    public abstract void f(Drawable placeholder);

    @Override
    public final void onResourceReady(T resource, Transition<? super T> transition) {
        b(resource, transition == null ? null : new b_2<>(transition));
    }

    @Override
    public final void onLoadCleared(Drawable placeholder) {
        f(placeholder);
    }
}
