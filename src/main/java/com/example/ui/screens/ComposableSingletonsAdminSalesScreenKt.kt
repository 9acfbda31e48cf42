/*
 * Keeps each icon-slot lambda in a field of one object, so every row passes the same instance
 * instead of creating a new lambda.
 */
package com.example.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.example.ui.theme.roseError

/** The icons of an activation code's row as single shared instances. */
internal object ComposableSingletonsAdminSalesScreenKt {
    /**
     * The content description is what screen readers announce for the icon.
     */
    val copyCodeIcon: @Composable () -> Unit = { Icon(Icons.Filled.ContentCopy, contentDescription = "کپی کد") }

    val shareCodeIcon: @Composable () -> Unit = { Icon(Icons.Filled.Share, contentDescription = "ارسال کد") }

    /**
     * Only the delete icon is tinted, using roseError.
     */
    val deleteCodeIcon: @Composable () -> Unit = { Icon(Icons.Filled.Delete, contentDescription = "حذف کد", tint = roseError) }
}
