package brinoria.samayalkurippu.shop.searchdialog.core;

/** Called when an item of the search dialog is tapped. */
public interface SearchResultListener<T> {
    void onSelected(BaseSearchDialogCompat dialog, T item, int position);
}
