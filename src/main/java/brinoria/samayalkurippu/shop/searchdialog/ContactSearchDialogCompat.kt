package brinoria.samayalkurippu.shop.searchdialog

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.Filter
import android.widget.TextView

import brinoria.samayalkurippu.R
import brinoria.samayalkurippu.shop.searchdialog.adapters.ContactModelAdapter
import brinoria.samayalkurippu.shop.searchdialog.core.BaseSearchDialogCompat
import brinoria.samayalkurippu.shop.searchdialog.core.FilterResultListener
import brinoria.samayalkurippu.shop.searchdialog.core.SearchResultListener
import brinoria.samayalkurippu.shop.searchdialog.core.Searchable

/** A search dialog for list of contacts  */
open class ContactSearchDialogCompat<T : Searchable?>(
    context: Context?, title: String, searchHint: String,
    filter: Filter?, items: List<T>?,
    private var mSearchResultListener: SearchResultListener<T>
) : BaseSearchDialogCompat<T>(context, items, filter, null, null) {
    private var mTitle: String? = null
    private var mSearchHint: String? = null

    /**
     * @param context        current activity context.
     * @param title          a [String] title to show in the dialog as title, empty title = no title.
     * @param searchHint     a [String] searchHint to show in the box as a hint, empty searchHint = no searchHint.
     * @param items          a [List] of items to search on it.
     * @param mSearchResultListener [SearchResultListener] listener which will be called after clicking on item
     * see [BaseSearchDialogCompat]
     */
    init {
        // Title and hint reach the base class as null. They are kept here and read once in
        // getView.
        init(title, searchHint, mSearchResultListener)
    }

    override fun getView(view: View) {
        contentView = view
        // A transparent window background leaves only the layout's own background visible.
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        setCancelable(true)
        val mTitleTextView = view.findViewById<TextView>(R.id.txt_title)
        val mSearchBox = view.findViewById<EditText>(searchBoxId)
        mTitleTextView.text = mTitle
        mSearchBox.hint = mSearchHint

        // Create new contact model adapter
        val itemsAdapter = ContactModelAdapter(context, android.R.layout.simple_list_item_1, items)

        // Add the search result listener to the adapter
        itemsAdapter.setSearchResultListener(mSearchResultListener)

        // Pass this dialog to the adapter
        itemsAdapter.setSearchDialog(this)

        // Add filter result listener to the dialog
        // here we pass the created adapter to it to set the searched result
        setFilterResultListener(object : FilterResultListener {
            override fun onFilter(filteredResult: ArrayList<*>) {
                // The search tag is read from the box on each filter pass, so highlighting follows
                // the query that produced these results.
                val mItemsAdapter = itemsAdapter.setSearchTag(mSearchBox.text.toString())
                mItemsAdapter.setItems(filteredResult as MutableList<Nothing?>?)
            }
        })

        // Block touch on the title view
        mTitleTextView.setOnTouchListener { view, event -> true }

        // finally lets just set our adapter for the search result recycle
        adapter = itemsAdapter
    }

    private fun init(
        title: String, searchHint: String,
        searchResultListener: SearchResultListener<T>
    ) {
        mTitle = title
        mSearchHint = searchHint
        mSearchResultListener = searchResultListener
    }

    override fun getLayoutResId(): Int {
        return R.layout.search_dialog_compat
    }

    override fun getRecyclerViewId(): Int {
        return R.id.rv_items
    }

    override fun getSearchBoxId(): Int {
        return R.id.txt_search
    }

    /**
     * This only updates mTitle, which getView copies into the title view. Calling it after the
     * view is built does not change the text shown. Returns this for chaining.
     */
    fun setTitle(title: String?): ContactSearchDialogCompat<*> {
        this.mTitle = title
        return this
    }
}
