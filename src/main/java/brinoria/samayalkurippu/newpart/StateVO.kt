/*
 * Mutable record of a nullable title, an integer id, and a selection flag that starts false.
 */
package brinoria.samayalkurippu.newpart

class StateVO {
    var title: String? = null
    var isSelected: Boolean = false
    var id = 0
}
