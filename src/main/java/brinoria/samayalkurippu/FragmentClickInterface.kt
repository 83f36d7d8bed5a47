/*
 * Declares a single callback that receives one integer argument, dialogShow.
 */
package brinoria.samayalkurippu

interface FragmentClickInterface {
    fun fragmentGetClick(dialogShow: Int)
}
