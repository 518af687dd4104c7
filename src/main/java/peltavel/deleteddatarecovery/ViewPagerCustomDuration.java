/*
 * Makes a ViewPager whose page-change animation speed can be scaled. It replaces the pager's
 * private scroller, through reflection, with a CustomDurationScroller that uses ViewPager's own
 * static interpolator. Both constructors install it, and setScrollDurationFactor passes the factor
 * to it.
 */
package peltavel.deleteddatarecovery;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

import bullshit.dontopen.CustomDurationScroller;

import java.lang.reflect.Field;

public class ViewPagerCustomDuration extends ViewPager
{


    /** ViewPager Animation Scroller */
    private CustomDurationScroller scroller = null;

    /**
     * Constructor
     *
     * @param context Context
     */
    public ViewPagerCustomDuration(Context context) {
        super(context);

        initScroller();
    }

    /**
     * Constructor
     *
     * @param context Context
     * @param attrs AttributeSet
     */
    public ViewPagerCustomDuration(Context context, AttributeSet attrs) {
        super(context, attrs);

        initScroller();
    }

    /**
     * ViewPager 에 Scroller 를 초기화 한다.
     *
     * @void
     */
    private void initScroller() {
        // Depends on ViewPager's private fields mScroller and sInterpolator. If either cannot be
        // read or set, the exception is swallowed: the pager keeps its default scroller and
        // this.scroller stays null.
        try {
            // The local Field named scroller shadows the member; this.scroller below refers to the
            // new scroller instance.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);

            // get(null) reads the static interpolator, so the replacement keeps the easing curve
            // of the built-in scroll.
            this.scroller = new CustomDurationScroller(getContext(), (Interpolator) interpolator.get(null));
            scroller.set(this, this.scroller);
        } catch (Exception e) {}
    }

    /**
     * ViewPager 애니메이션 속도를 지정한다.
     *
     * @param factor double
     * @void
     */
    public void setScrollDurationFactor(double factor) {
        // Passes the factor to the installed scroller, so initScroller must have succeeded; how
        // the factor changes durations is defined in CustomDurationScroller.
        scroller.setScrollDurationFactor(factor);
    }
}
