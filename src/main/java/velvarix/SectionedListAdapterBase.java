package velvarix;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Arrays;
import java.util.Comparator;
import java.util.function.ToIntFunction;

/**
 * Wraps a row adapter and puts a header view before the row each section starts at: section i
 * (sorted by its first row) sits at list position firstPosition + i. Headers take no taps and are
 * drawn by the subclass.
 */
abstract class SectionedListAdapterBase extends BaseAdapter {
    /** Header backgrounds, picked by the colour number a section carries. */
    static final int[] COLOURS = {Color.parseColor("#E65100"), Color.parseColor("#2E7D32"),
            Color.parseColor("#1565C0"), Color.parseColor("#6A1B9A"), Color.parseColor("#00838F")};

    protected final Context mContext;
    private final BaseAdapter mBaseAdapter;
    private final int mSectionResourceId;
    private final LayoutInflater mInflater;
    private int[] mSectionedPositions = new int[0];
    private static Typeface sBamini;

    SectionedListAdapterBase(Context context, BaseAdapter baseAdapter, int sectionResourceId) {
        mContext = context;
        mBaseAdapter = baseAdapter;
        mSectionResourceId = sectionResourceId;
        mInflater = LayoutInflater.from(context);
        mBaseAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    /** The sections sorted by their first row, each header placed before that row. */
    <S> S[] placeSections(S[] sections, ToIntFunction<S> firstPosition) {
        S[] sorted = sections.clone();
        Arrays.sort(sorted, Comparator.comparingInt(firstPosition));
        mSectionedPositions = new int[sorted.length];
        for (int i = 0; i < sorted.length; i++) {
            mSectionedPositions[i] = firstPosition.applyAsInt(sorted[i]) + i;
        }
        notifyDataSetChanged();
        return sorted;
    }

    /** Draws section `section` into its header view. */
    abstract void bindHeader(View header, int section);

    /** The section whose header is at this list position, or -1 for a row. */
    int sectionAt(int position) {
        int i = Arrays.binarySearch(mSectionedPositions, position);
        return i >= 0 ? i : -1;
    }

    private int rowAt(int position) {
        int i = Arrays.binarySearch(mSectionedPositions, position);
        return position - (-i - 1);
    }

    /** The Bamini font the headers' Tamil text is written in. */
    Typeface bamini() {
        if (sBamini == null) {
            sBamini = Typeface.createFromAsset(mContext.getAssets(), "baamini.ttf");
        }
        return sBamini;
    }

    /** A drawable by name; "0" (no picture) gives empty_photo. */
    int drawable(String name) {
        String n = "0".equals(name) ? "empty_photo" : name;
        return mContext.getResources().getIdentifier(n, "drawable", mContext.getPackageName());
    }

    @Override
    public int getCount() {
        return mBaseAdapter.getCount() + mSectionedPositions.length;
    }

    @Override
    public Object getItem(int position) {
        return sectionAt(position) >= 0 ? null : mBaseAdapter.getItem(rowAt(position));
    }

    @Override
    public long getItemId(int position) {
        int section = sectionAt(position);
        return section >= 0 ? Integer.MAX_VALUE - section : mBaseAdapter.getItemId(rowAt(position));
    }

    @Override
    public int getItemViewType(int position) {
        return sectionAt(position) >= 0 ? getViewTypeCount() - 1 : mBaseAdapter.getItemViewType(rowAt(position));
    }

    @Override
    public int getViewTypeCount() {
        return mBaseAdapter.getViewTypeCount() + 1;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return sectionAt(position) < 0 && mBaseAdapter.isEnabled(rowAt(position));
    }

    @Override
    public boolean hasStableIds() {
        return mBaseAdapter.hasStableIds();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int section = sectionAt(position);
        if (section < 0) {
            return mBaseAdapter.getView(rowAt(position), convertView, parent);
        }
        View header = convertView != null ? convertView : mInflater.inflate(mSectionResourceId, parent, false);
        bindHeader(header, section);
        return header;
    }
}
