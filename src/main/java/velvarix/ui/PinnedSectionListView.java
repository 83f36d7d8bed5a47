package velvarix.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The ListView the sectioned lists are shown in. The section headers scroll with the rows (the
 * sectioned adapters mark them as disabled, so they take no taps).
 */
public class PinnedSectionListView extends ListView {

    public PinnedSectionListView(Context context) {
        super(context);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
