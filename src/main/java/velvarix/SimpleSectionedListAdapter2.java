/*
 * Adds picture headers to the wrapped list. Each header gets its title and count in the Bamini
 * font, a drawable looked up by name and a coloured background. setSections keeps the array sorted
 * by placeSections, so the section numbers handed to bindHeader index mSections directly.
 */
package velvarix;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Sections headed by "title (count)" in the Bamini font, the section's picture (a drawable named
 * by the section; "0" is empty_photo) and its colour behind them.
 */
public class SimpleSectionedListAdapter2 extends SectionedListAdapterBase {
    private final int mTextId;
    private final int mImageId;
    private final int mBackgroundId;
    private Section[] mSections = new Section[0];

    public SimpleSectionedListAdapter2(Context context, BaseAdapter baseAdapter, int sectionResourceId,
                                       int textId, int imageId, int backgroundId) {
        super(context, baseAdapter, sectionResourceId);
        mTextId = textId;
        mImageId = imageId;
        mBackgroundId = backgroundId;
    }

    public void setSections(Section... sections) {
        // The sorted result is kept so that mSections[i] is the section whose header placeSections
        // put at slot i.
        mSections = placeSections(sections, s -> s.firstPosition);
    }

    @Override
    void bindHeader(View header, int section) {
        Section s = mSections[section];
        TextView text = header.findViewById(mTextId);
        text.setTypeface(bamini());
        text.setText(s.title + " (" + s.count + ")");
        ((ImageView) header.findViewById(mImageId)).setImageResource(drawable(s.imageName));
        // The colour goes on the child with id backgroundId rather than on the header root, so
        // that id must exist in the header layout.
        header.findViewById(mBackgroundId).setBackgroundColor(COLOURS[Math.floorMod(s.colour, COLOURS.length)]);
    }

    public static class Section {
        final int firstPosition;
        final CharSequence title;
        final int colour;
        final String count;
        /**
         * This name is resolved as a drawable resource name each time the header is bound.
         */
        final String imageName;

        /** colour: 1 to 4, the header's background. */
        public Section(int firstPosition, CharSequence title, int colour, String count, String imageName) {
            this.firstPosition = firstPosition;
            this.title = title;
            this.colour = colour;
            this.count = count;
            this.imageName = imageName;
        }
    }
}
