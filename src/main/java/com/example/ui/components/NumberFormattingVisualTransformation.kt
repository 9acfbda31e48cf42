package com.example.ui.components

import com.example.domain.WindingCalculator

/** فقط ارقام ۰ تا ۹ را (پس از نرمال‌سازی ارقام) نگه می‌دارد؛ بدون ممیز اعشاری. */
fun sanitizeWholeNumberInput(raw: String): String {
    // Digits are normalized first so that non-Latin digits survive the 0..9 filter below;
    // everything else, including separators, is dropped.
    val normalized = WindingCalculator.normalizeDigits(raw)
    return buildString(normalized.length) {
        normalized.forEach { ch ->
            if (ch in '0'..'9') append(ch)
        }
    }
}

/** گروه‌بندی سه‌رقمی با نقطه (نه کاما) برای جداسازی هزارگان. */
fun formatWithThousandDots(rawDigits: String): String {
    val clean = sanitizeWholeNumberInput(rawDigits)
    if (clean.length <= 3) return clean
    // Capacity is digits plus one dot per full group, e.g. 7 digits give 7 + 6/3 = 9 chars
    // ("1.234.567").
    return buildString(clean.length + (clean.length - 1) / 3) {
        clean.forEachIndexed { index, c ->
            append(c)
            val remain = clean.length - index - 1
            // A dot follows a digit when the digits left after it are a positive multiple of
            // three, so groups count from the right.
            if (remain > 0 && remain % 3 == 0) append('.')
        }
    }
}
