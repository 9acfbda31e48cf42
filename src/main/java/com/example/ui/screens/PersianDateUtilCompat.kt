/*
 * Delegates digit conversion unchanged to PersianDateUtil, adding no logic of its own.
 */
package com.example.ui.screens

import com.example.domain.PersianDateUtil

internal object PersianDateUtilCompat {
    fun toPersianDigits(input: String): String = PersianDateUtil.toPersianDigits(input)
}
