/*
 * Extends WebView so that each scroll change it reports through onScrollChanged is passed on to
 * one optional listener held in a field. The superclass handles the scroll first, then the
 * listener receives this view and the new and old offsets. Setting a new listener replaces the
 * previous one, and setting null stops forwarding.
 */
package brinoria.samayalkurippu;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that reports its scroll changes to a listener.
 */
public class ObservableWebView extends WebView {
    public interface OnScrollChangeListener {
        public void onScrollChange(WebView view, int l, int t, int oldl, int oldt);
    }

    public ObservableWebView(Context context) {
        super(context);
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The null check runs on every scroll, so the view works before any listener is set and
        // after it is cleared.
        if (onScrollChangeListener != null) {
            onScrollChangeListener .onScrollChange(this, l, t, oldl, oldt);
        }
    }

    private OnScrollChangeListener onScrollChangeListener;

    public void setOnScrollChangeListener(OnScrollChangeListener onScrollChangeListener) {
        this.onScrollChangeListener = onScrollChangeListener;
    }

    public OnScrollChangeListener getOnScrollChangeListener() {
        return onScrollChangeListener;
    }
}
