/*
 * Plain mutable holder of nullable strings describing one shop item, its category, quantity and
 * id.
 */
package brinoria.samayalkurippu.shop.items

class Shopitems {

    var itemTam: String? = null
    var itemEng: String? = null
    var catTam: String? = null
    var catEng: String? = null
    var quantity: String? = null
    var quantityType: String? = null
    var itemId: String? = null
}
