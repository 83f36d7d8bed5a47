/*
 * Wraps the caller's item list in a private copy and binds it to RecyclerView rows, showing each
 * title either plainly or with the search text highlighted. A tap passes the item to the listener
 * along with the dialog given through setSearchDialog. The listener, dialog and search tag are all
 * set after construction. setItems swaps in a fresh copy and rebinds every row, while setSearchTag
 * only affects rows bound after it is called.
 */
package brinoria.samayalkurippu.shop.searchdialog.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import brinoria.samayalkurippu.R;
import brinoria.samayalkurippu.shop.searchdialog.StringsHelper;
import brinoria.samayalkurippu.shop.searchdialog.core.BaseSearchDialogCompat;
import brinoria.samayalkurippu.shop.searchdialog.core.SearchResultListener;
import brinoria.samayalkurippu.shop.searchdialog.core.Searchable;

/**
 * Rows of the search dialog: each item's title in android.R.id.text1 of the given layout, the
 * letters matching the search text coloured. A tap hands the item to the SearchResultListener.
 */
public class ContactModelAdapter<T extends Searchable> extends RecyclerView.Adapter<ContactModelAdapter.ViewHolder> {
    /**
     * The layout inflated for each row must hold a TextView with id android.R.id.text1, because
     * ViewHolder looks for the text there.
     */
    private final Context mContext;
    private final int mLayout;
    private List<T> mItems;
    private SearchResultListener<T> mSearchResultListener;
    private BaseSearchDialogCompat mSearchDialog;
    private String mSearchTag = "";

    public ContactModelAdapter(Context context, int layout, List<T> items) {
        mContext = context;
        mLayout = layout;
        // The list is copied, so later changes to the caller's list do not alter the rows; a null
        // list gives zero rows.
        mItems = items != null ? new ArrayList<>(items) : new ArrayList<T>();
    }

    public void setSearchResultListener(SearchResultListener<T> searchResultListener) {
        mSearchResultListener = searchResultListener;
    }

    public void setSearchDialog(BaseSearchDialogCompat searchDialog) {
        mSearchDialog = searchDialog;
    }

    /**
     * Returns this so calls can be chained, but it does not notify the RecyclerView, so rows
     * already on screen keep their old highlighting until they are bound again.
     */
    public ContactModelAdapter setSearchTag(String searchTag) {
        mSearchTag = searchTag;
        return this;
    }

    /**
     * Copies the new list and calls notifyDataSetChanged, so every visible row is rebound against
     * it.
     */
    public void setItems(List<T> items) {
        mItems = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(mLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final T item = mItems.get(position);
        // A null title is shown as an empty string.
        String title = item.getTitle() == null ? "" : item.getTitle();
        // A null or empty tag shows the title as it is; otherwise highlightLCS colours the
        // matching letters in colorAccent.
        if (mSearchTag == null || mSearchTag.isEmpty()) {
            holder.text.setText(title);
        } else {
            holder.text.setText(StringsHelper.INSTANCE.highlightLCS(title, mSearchTag,
                    ContextCompat.getColor(mContext, R.color.colorAccent)));
        }
        // The item and position are captured at bind time. With no listener set, a tap does
        // nothing; the dialog passed along is null if setSearchDialog was never called.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSearchResultListener != null) mSearchResultListener.onSelected(mSearchDialog, item, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        ViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(android.R.id.text1);
        }
    }
}
