package brinoria.samayalkurippu.shop.searchdialog

import android.content.Context
import android.view.View
import android.widget.Filter

import brinoria.samayalkurippu.R
import brinoria.samayalkurippu.shop.searchdialog.core.SearchResultListener
import brinoria.samayalkurippu.shop.searchdialog.core.Searchable

/**
 * The item search dialog: ContactSearchDialogCompat in its own layout, with an "add" control that
 * asks the activity (an OnAddItem) to open the screen for a new catalog item.
 */
class ContactSearchDialogCompat1<T : Searchable?>(
    context: Context?, title: String, searchHint: String,
    filter: Filter?, items: List<T>?,
    searchResultListener: SearchResultListener<T>
) : ContactSearchDialogCompat<T>(context, title, searchHint, filter, items, searchResultListener) {
    private val mOnAddItem = context as? OnAddItem

    override fun getView(view: View) {
        super.getView(view)
        view.findViewById<View>(R.id.add_item).setOnClickListener { mOnAddItem?.itemAdd() }
    }

    override fun getLayoutResId(): Int {
        return R.layout.search_dialog_compat1
    }

    /** The host that opens the screen for adding a catalog item. */
    interface OnAddItem {
        fun itemAdd()
    }
}
