/*
 * Frame layout that can override its measured width: it keeps the parent's measure mode but swaps
 * in the width that was set.
 */
package velvarix.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class HeaderLayout extends FrameLayout {
    /**
     * The starting value means no width has been set. Passing this same value to setHeaderWidth
     * also leaves the parent's width in force.
     */
    private int mHeaderWidth = 0x00000001;

    public HeaderLayout(Context context) {
        super(context);
    }

    public HeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHeaderWidth(int headerWidth) {
        mHeaderWidth = headerWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width;
        if (mHeaderWidth != 0x00000001) {
            // For example, a parent spec of AT_MOST 720 with a header width of 300 becomes AT_MOST
            // 300.
            width = MeasureSpec.makeMeasureSpec(mHeaderWidth,
                MeasureSpec.getMode(widthMeasureSpec));
        } else {
            width = widthMeasureSpec;
        }
        super.onMeasure(width, heightMeasureSpec);
    }
}
