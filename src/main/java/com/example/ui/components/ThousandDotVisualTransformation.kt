/*
 * Shows an all-digit field value with a dot before each three-digit group counted from the right,
 * while the stored text stays undotted. One pass builds both the dotted string and two lookup
 * tables that move the cursor between raw and dotted offsets.
 */
package com.example.ui.components

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

class ThousandDotVisualTransformation : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText {
        val original = text.text
        // Empty or non-digit text is shown unchanged, so offsets map one-to-one.
        if (original.isEmpty() || original.any { it !in '0'..'9' }) {
            return TransformedText(text, OffsetMapping.Identity)
        }
        val n = original.length
        if (n <= 3) return TransformedText(text, OffsetMapping.Identity)

        val out = StringBuilder(n + (n - 1) / 3)
        // Index k holds the dotted offset just after k digits, written before any following dot;
        // "12345" gives [0,1,2,4,5,6].
        val origToTrans = IntArray(n + 1)
        val transToOrig = ArrayList<Int>(n + (n - 1) / 3 + 1)
        origToTrans[0] = 0
        for (i in 0 until n) {
            transToOrig.add(i)
            out.append(original[i])
            origToTrans[i + 1] = out.length
            val remain = n - i - 1
            if (remain > 0 && remain % 3 == 0) {
                // A dot position maps back to the digit count before it, so "12.345" yields
                // [0,1,2,2,3,4,5].
                transToOrig.add(i + 1)
                out.append('.')
            }
        }
        transToOrig.add(n)

        val transformed = out.toString()
        val origToTransArr = origToTrans
        val transToOrigArr = transToOrig.toIntArray()
        val mapping = object : OffsetMapping {
            override fun originalToTransformed(offset: Int): Int =
                origToTransArr[offset.coerceIn(0, n)].coerceIn(0, transformed.length)
            override fun transformedToOriginal(offset: Int): Int =
                transToOrigArr[offset.coerceIn(0, transformed.length)].coerceIn(0, n)
        }
        return TransformedText(AnnotatedString(transformed), mapping)
    }

    override fun equals(other: Any?) = other is ThousandDotVisualTransformation
    override fun hashCode() = javaClass.hashCode()
}
