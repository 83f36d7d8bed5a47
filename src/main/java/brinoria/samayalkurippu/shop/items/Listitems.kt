/*
 * Mutable holder of four nullable string fields, each starting as null.
 */
package brinoria.samayalkurippu.shop.items

class Listitems {
    var id: String? = null

    var title: String? = null

    var time: String? = null

    var date: String? = null

}
