/*
 * Closes a menu by writing false to the shared expanded flag whenever this callback is invoked.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

class CollapseMenuAction(private val menuExpanded: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        perform()
    }

    fun perform() {
        menuExpanded.value = false
    }
}
