/*
 * Adds text headers to the wrapped list. setSections sorts the sections through placeSections and
 * keeps the sorted array, so the section index the base class passes to bindHeader matches
 * mSections.
 */
package velvarix;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Sections headed by a text header: "title (count)" in the Bamini font on the section's colour.
 */
public class SimpleSectionedListAdapter1 extends SectionedListAdapterBase {
    private final int mHeaderTextId;
    private Section[] mSections = new Section[0];

    public SimpleSectionedListAdapter1(Context context, BaseAdapter baseAdapter, int sectionResourceId, int headerTextId) {
        super(context, baseAdapter, sectionResourceId);
        mHeaderTextId = headerTextId;
    }

    public void setSections(Section... sections) {
        // The sorted array returned by placeSections is kept rather than the argument, because
        // header positions were computed in sorted order.
        mSections = placeSections(sections, s -> s.firstPosition);
    }

    @Override
    void bindHeader(View header, int section) {
        Section s = mSections[section];
        TextView text = header.findViewById(mHeaderTextId);
        text.setTypeface(bamini());
        // count is a String and is shown exactly as given.
        text.setText(s.title + " (" + s.count + ")");
        // floorMod wraps any colour value into the table: 1 to 4 give COLOURS[1] to COLOURS[4], 5
        // gives COLOURS[0] and -1 gives COLOURS[4].
        header.setBackgroundColor(COLOURS[Math.floorMod(s.colour, COLOURS.length)]);
    }

    public static class Section {
        final int firstPosition;
        final CharSequence title;
        final int colour;
        final String count;

        /** colour: 1 to 4, the header's background. */
        public Section(int firstPosition, CharSequence title, int colour, String count) {
            this.firstPosition = firstPosition;
            this.title = title;
            this.colour = colour;
            this.count = count;
        }
    }
}
