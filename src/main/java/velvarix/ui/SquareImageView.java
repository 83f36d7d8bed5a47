/*
 * Image view that measures as a square: after normal measuring, the height is replaced by the
 * measured width, so a view 240 px wide becomes 240 by 240.
 */
package velvarix.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The parent's height spec does not limit the final height.
        final int size = getMeasuredWidth();
        setMeasuredDimension(size, size);
    }
}
