package brinoria.samayalkurippu.shop.searchdialog.core

/** An item the search dialogs can show and filter by its title. */
interface Searchable {
    val title: String?
}
