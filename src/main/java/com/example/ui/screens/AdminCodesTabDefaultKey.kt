/*
 * Function object that ignores its argument and always returns null.
 */
package com.example.ui.screens

object AdminCodesTabDefaultKey : (Any) -> Any? {
    override fun invoke(it: Any): Any? {
        return null
    }
}
