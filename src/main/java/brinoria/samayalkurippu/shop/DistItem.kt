package brinoria.samayalkurippu.shop

import brinoria.samayalkurippu.shop.searchdialog.core.Searchable

/**
 * One entry of the search dialogs. id and name hold "item_eng / item_tam / item_tng" for an item
 * (the category's Tamil name for a category), title is the text shown and searched, and
 * taluk_array is "cat_eng / cat_tam".
 */
class DistItem(var id: String, override var title: String, var taluk_array: String) : Searchable {
    val name: String
        get() = id
}
