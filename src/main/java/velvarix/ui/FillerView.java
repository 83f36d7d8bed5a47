/*
 * Linear layout whose height follows another view. Once a target is set, each measure pass forces
 * this view to exactly the target's measured height, while its width is measured as the parent
 * asks.
 */
package velvarix.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class FillerView extends LinearLayout {
    private View mMeasureTarget;

    public void setMeasureTarget(View measureTarget) {
        mMeasureTarget = measureTarget;
    }

    public FillerView(Context context) {
        super(context);
    }

    public FillerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FillerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int height;
        if (mMeasureTarget != null) {
            // Uses the target's most recent measured height, so the target must be measured first
            // for both to match in one pass. With no target, the incoming spec is left unchanged.
            height = mMeasureTarget.getMeasuredHeight();
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height,
                MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
