/*
 * Adds icon headers to the wrapped list, showing only the title with no count. setSections stores
 * the array sorted by placeSections so the base class's section index lines up with mSections. The
 * background number picks one entry of the shared COLOURS table.
 */
package velvarix;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Sections headed by a title in the Bamini font, an icon (a drawable named by the section) and one
 * of three backgrounds.
 */
public class SimpleSectionedListAdapter3 extends SectionedListAdapterBase {
    private final int mTextId;
    private final int mImageId;
    private final int mBackgroundId;
    private Section[] mSections = new Section[0];

    public SimpleSectionedListAdapter3(Context context, BaseAdapter baseAdapter, int sectionResourceId,
                                       int textId, int imageId, int backgroundId) {
        super(context, baseAdapter, sectionResourceId);
        mTextId = textId;
        mImageId = imageId;
        mBackgroundId = backgroundId;
    }

    public void setSections(Section... sections) {
        // Keeping the sorted array matters because bindHeader receives indexes into the sorted
        // order.
        mSections = placeSections(sections, s -> s.firstPosition);
    }

    @Override
    void bindHeader(View header, int section) {
        Section s = mSections[section];
        TextView text = header.findViewById(mTextId);
        text.setTypeface(bamini());
        // Only the title is shown; this section type has no count.
        text.setText(s.title);
        ((ImageView) header.findViewById(mImageId)).setImageResource(drawable(s.imageName));
        // Adding 2 shifts the 0 to 2 range onto the last three entries: background 0 gives
        // COLOURS[2], 1 gives COLOURS[3] and 2 gives COLOURS[4]. Values outside that range wrap
        // through floorMod, so 3 gives COLOURS[0].
        header.findViewById(mBackgroundId).setBackgroundColor(COLOURS[Math.floorMod(s.background + 2, COLOURS.length)]);
    }

    public static class Section {
        final int firstPosition;
        final CharSequence title;
        final int background;
        final String imageName;

        /** background: 0 to 2. */
        public Section(int firstPosition, CharSequence title, int background, String imageName) {
            this.firstPosition = firstPosition;
            this.title = title;
            this.background = background;
            this.imageName = imageName;
        }
    }
}
