package fab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;

/**
 * A round action button that hides while its list scrolls down and shows again when it scrolls
 * up.
 */
public class FloatingActionButton extends ImageButton {

    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Watches the list's scrolling: the direction goes to listener, every scroll event also goes
     * on to onScrollListener. Either may be null.
     */
    public void attachToListView(AbsListView list, final ScrollDirectionListener listener,
                                 final AbsListView.OnScrollListener onScrollListener) {
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastFirst;
            private int lastTop;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (onScrollListener != null) {
                    onScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                View top = view.getChildAt(0);
                int topY = top == null ? 0 : top.getTop();
                if (firstVisibleItem != lastFirst || topY != lastTop) {
                    boolean down = firstVisibleItem > lastFirst || (firstVisibleItem == lastFirst && topY < lastTop);
                    // A button its screen has hidden (GONE) stays hidden.
                    if (getVisibility() != GONE) {
                        setVisibility(down ? INVISIBLE : VISIBLE);
                    }
                    if (listener != null) {
                        if (down) {
                            listener.onScrollDown();
                        } else {
                            listener.onScrollUp();
                        }
                    }
                    lastFirst = firstVisibleItem;
                    lastTop = topY;
                }
                if (onScrollListener != null) {
                    onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }
}
