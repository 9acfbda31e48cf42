/*
 * Key function that ignores its argument and returns null for every item.
 */
package com.example.ui.screens

internal object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
