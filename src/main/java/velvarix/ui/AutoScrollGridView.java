/*
 * Grid that brings a requested item into view after the next layout pass, either by jumping or by
 * scrolling smoothly. requestPositionToScreen only records the target and asks for a layout.
 * layoutChildren then lays out as usual, uses up the request, and moves the grid only when the
 * target is outside the visible range.
 */
package velvarix.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.GridView;

public class AutoScrollGridView extends GridView {


	/**
	 * Pending target position, where -1 means no request. It is reset before scrolling, so each
	 * request is handled once.
	 */
	private int mRequestedScrollPosition = -1;
    private boolean mSmoothScrollRequested;

    /**
     * Share of the grid height left above the target after a smooth scroll, e.g. 297 px on a grid
     * 900 px tall.
     */
    private static final float PREFERRED_SELECTION_OFFSET_FROM_TOP = 0.33f;

	 public AutoScrollGridView(Context context) {
	        super(context);
	    }

	    public AutoScrollGridView(Context context, AttributeSet attrs) {
	        super(context, attrs);
	    }

	    public AutoScrollGridView(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	    }
	  public void requestPositionToScreen(int position, boolean smoothScroll) {
	        mRequestedScrollPosition = position;
	        mSmoothScrollRequested = smoothScroll;
	        requestLayout();
	    }
	  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	    @Override
	    protected void layoutChildren() {
	        super.layoutChildren();

	        if (mRequestedScrollPosition != -1) {
	            int position = mRequestedScrollPosition;
	            mRequestedScrollPosition = -1;

	            // Adding one makes the first visible item, which may be cut off at the top, count
	            // as off-screen, so asking for it still scrolls.
	            int firstPosition = getFirstVisiblePosition() + 1;
	            int lastPosition = getLastVisiblePosition();

	            if (position < firstPosition || position > lastPosition) {
	                final int offset =
	                    (int)(getHeight() * PREFERRED_SELECTION_OFFSET_FROM_TOP);

	                if (!mSmoothScrollRequested) {
	                    setSelection(position);
	                    // Laying out again at once applies the new selection within this same
	                    // pass.
	                    super.layoutChildren();
	                } else {
	                    // jump near the target first so the smooth scroll stays short
	                    final int noOfRows = (lastPosition - firstPosition) * 2;
	                    // Example: first and last visible positions of 10 and 20 give
	                    // firstPosition 11 and a span of 18. For target 50, position2 is 32, which
	                    // is past 20, so the grid jumps to 32 and glides the rest. For target 2,
	                    // position2 is 20, which is not below 11, so it does not jump.
	                    int position2;
	                    if (position < firstPosition) {
	                        position2 = position + noOfRows;
	                        if (position2 >= getCount()) {
	                            position2 = getCount() - 1;
	                        }
	                        if (position2 < firstPosition) {
	                            setSelection(position2);
	                            super.layoutChildren();
	                        }
	                    } else {
	                        position2 = position - noOfRows;
	                        if (position2 < 0) {
	                            position2 = 0;
	                        }
	                        if (position2 > lastPosition) {
	                            setSelection(position2);
	                            super.layoutChildren();
	                        }
	                    }
	                    // The offset-aware smooth scroll needs API 11. Older devices scroll just
	                    // far enough to show the target and ignore the offset.
	                    if(Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD_MR1) {
	                            smoothScrollToPositionFromTop(position, offset);
	                    } else {
	                        smoothScrollToPosition(position);
	                    }
	                }
	            }
	        }
	    }


}
