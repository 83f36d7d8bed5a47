package brinoria.samayalkurippu.shop.searchdialog.core

/** Receives the items that pass the dialog's filter. */
interface FilterResultListener {
    fun onFilter(filteredResult: ArrayList<*>)
}
