/*
 * Stand-in for the support library's PercentRelativeLayout (android.support.percent), which no
 * package registry reachable here serves. It is a plain RelativeLayout with the constructors that
 * layout inflation uses; percent-based sizes are not supported.
 */
package android.support.percent;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Percent sizes are ignored, unlike the support library.
 */
public class PercentRelativeLayout extends RelativeLayout {
    public PercentRelativeLayout(Context context) {
        super(context);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
