/*
 * Builds a dialog with a search box above a RecyclerView. In onCreate it inflates the subclass
 * layout and lets getView wire it up, then attaches a vertical LinearLayoutManager and the current
 * adapter. It hooks the box so each edit reruns getFilter(). Filter results go only to the
 * FilterResultListener, which decides how the list is redrawn; without a listener they are
 * dropped. If no filter is supplied, a title filter keeps items whose title contains the trimmed
 * query, with case ignored under the default locale.
 */
package brinoria.samayalkurippu.shop.searchdialog.core;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;

import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A dialog with a search box over a list of items. Subclasses give the layout and its ids, and
 * set up the views and the adapter in getView; each change of the search box runs the filter (by
 * default: titles containing the text, ignoring case) and hands the result to the
 * FilterResultListener.
 */
public abstract class BaseSearchDialogCompat<T extends Searchable> extends AppCompatDialog {
    /**
     * Kept by reference rather than copied, so edits made to this list are seen by the next filter
     * run; a null list becomes an empty one.
     */
    private final List<T> mItems;
    private Filter mFilter;
    private RecyclerView.Adapter mAdapter;
    private FilterResultListener mFilterResultListener;
    private View mContentView;
    private RecyclerView mRecyclerView;

    public BaseSearchDialogCompat(Context context, List<T> items, Filter filter,
                                  RecyclerView.Adapter adapter, FilterResultListener filterResultListener) {
        super(context);
        mItems = items != null ? items : new ArrayList<T>();
        mFilter = filter;
        mAdapter = adapter;
        mFilterResultListener = filterResultListener;
    }

    /**
     * Called during onCreate, before the content view is set; a subclass may call setContentView
     * here itself.
     */
    protected abstract void getView(View view);

    protected abstract int getLayoutResId();

    protected abstract int getSearchBoxId();

    protected abstract int getRecyclerViewId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(getLayoutResId(), null);
        getView(view);
        // mContentView is already set only if getView called setContentView; otherwise the
        // inflated layout becomes the content.
        if (mContentView == null) setContentView(view);
        // The RecyclerView and search box are looked up in the inflated layout, so both ids must
        // exist there even if getView set some other content view.
        mRecyclerView = view.findViewById(getRecyclerViewId());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);
        EditText searchBox = view.findViewById(getSearchBoxId());
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including clearing the box; an empty query matches all items
                // because contains("") is true.
                getFilter().filter(s);
            }
        });
    }

    @Override
    public void setContentView(View view) {
        mContentView = view;
        super.setContentView(view);
    }

    public View getContentView() {
        return mContentView;
    }

    public List<T> getItems() {
        return mItems;
    }

    public RecyclerView.Adapter getAdapter() {
        return mAdapter;
    }

    /**
     * Before onCreate the adapter is only stored and onCreate attaches it; afterwards it is
     * swapped into the RecyclerView at once.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        mAdapter = adapter;
        if (mRecyclerView != null) mRecyclerView.setAdapter(adapter);
    }

    public void setFilterResultListener(FilterResultListener filterResultListener) {
        mFilterResultListener = filterResultListener;
    }

    public Filter getFilter() {
        // Built on first use and then reused for every later edit.
        if (mFilter == null) mFilter = new TitleFilter();
        return mFilter;
    }

    private class TitleFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // For example, "  Dal " becomes "dal", which matches the title "Moong Dal Fry" once
            // that title is lower-cased.
            String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
            ArrayList<T> found = new ArrayList<>();
            // Loops over a snapshot of mItems; Filter runs performFiltering on a worker thread and
            // publishResults on the UI thread.
            for (T item : new ArrayList<>(mItems)) {
                // A null title counts as empty, so it matches only an empty query.
                String title = item.getTitle() == null ? "" : item.getTitle().toLowerCase(Locale.getDefault());
                if (title.contains(query)) found.add(item);
            }
            FilterResults results = new FilterResults();
            results.values = found;
            results.count = found.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // results.values is the ArrayList built in performFiltering, and it reaches the
            // listener on the UI thread.
            if (mFilterResultListener != null) mFilterResultListener.onFilter((ArrayList) results.values);
        }
    }
}
