/*
 * Declares a single no-argument callback, fragmentBecameVisible, for implementers to override.
 */
package brinoria.samayalkurippu

interface FragmentInterface {
    fun fragmentBecameVisible()
}
