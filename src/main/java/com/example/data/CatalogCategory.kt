/*
 * Workshop service categories with display labels, stored by enum name only; fromKey maps null or
 * unknown keys to WINDING.
 */
package com.example.data

/**
 * دسته‌بندی خدمات کارگاهی — فقط کلید در فایر‌استور.
 */
enum class CatalogCategory(val labelFa: String) {
    WINDING("سیم‌پیچی"),
    SERVICE("سرویس"),
    BEARING("بلبرینگ"),
    SEAL_GASKET("نافی و کاسه‌نمد"),
    ELECTRICAL("لوازم برقی"),
    OTHER("سایر"),
    ;

    companion object {
        fun fromKey(raw: String?): CatalogCategory =
            entries.find { it.name == raw } ?: WINDING
    }
}
