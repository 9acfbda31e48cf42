/*
 * Decodes a drawable resource into a Compose ImageBitmap, giving null when BitmapFactory cannot
 * decode it.
 */
package com.example.ui.components

import android.content.Context
import android.graphics.BitmapFactory
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap

internal fun loadResourceBitmap(context: Context, resId: Int): ImageBitmap? =
    BitmapFactory.decodeResource(context.resources, resId)?.asImageBitmap()
