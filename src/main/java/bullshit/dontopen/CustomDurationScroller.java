/*
 * Scroller that multiplies every startScroll duration by a settable factor, so a pager that uses
 * it can slow or speed its page animations.
 */
package bullshit.dontopen;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller whose scroll durations are multiplied by a factor; 1 keeps the given duration.
 */
public class CustomDurationScroller extends Scroller {

    private double scrollFactor = 1;

    public CustomDurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setScrollDurationFactor(double scrollFactor) {
        this.scrollFactor = scrollFactor;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The cast truncates: 250 ms with factor 1.5 gives 375, and with 0.333 gives 83.
        super.startScroll(startX, startY, dx, dy, (int) (duration * scrollFactor));
    }
}
