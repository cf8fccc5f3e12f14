/*
 * A thin wrapper over android.widget.OverScroller. create builds one, optionally with a custom
 * interpolator, and the other methods forward straight to it. A caller starts a scroll, then calls
 * computeScrollOffset and reads getCurrX each frame until computeScrollOffset returns false, or
 * calls abort to stop early.
 */
package app.widget.scroll;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.OverScroller;

@Deprecated
public final class ScrollerCompat {
    /**
     * Package-private, so classes in app.widget.scroll can reach the OverScroller directly.
     */
    OverScroller scroller;

    ScrollerCompat(Context context, Interpolator interpolator) {
        // A null interpolator selects OverScroller's own default rather than being passed through.
        scroller = interpolator != null ? new OverScroller(context, interpolator) : new OverScroller(context);
    }

    @Deprecated
    public static ScrollerCompat create(Context context) {
        return create(context, null);
    }

    @Deprecated
    public static ScrollerCompat create(Context context, Interpolator interpolator) {
        return new ScrollerCompat(context, interpolator);
    }

    @Deprecated
    public void abort() {
        scroller.abortAnimation();
    }

    @Deprecated
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        scroller.startScroll(startX, startY, dx, dy, duration);
    }

    @Deprecated
    public boolean computeScrollOffset() {
        return scroller.computeScrollOffset();
    }

    @Deprecated
    public int getCurrX() {
        return scroller.getCurrX();
    }
}
