// Stand-in for the obfuscated name of Glide's Transition: holds the served one.
package c.a.a.q.k;

import com.bumptech.glide.request.transition.Transition;

public class b_2<R> {

    private final Transition<R> transition;

    public b_2(Transition<R> transition) {
        this.transition = transition;
    }
}
