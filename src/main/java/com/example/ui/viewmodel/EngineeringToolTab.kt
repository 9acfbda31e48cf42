/*
 * Lists ten engineering tool tabs, each holding one fixed Persian title string.
 */
package com.example.ui.viewmodel

/**
 * The declaration order sets each constant's ordinal and the order returned by values().
 */
enum class EngineeringToolTab(val titleFa: String) {
    WIRE_CONVERTER("تبدیل سیم"),
    AL_TO_CU("آلومینیوم ⇄ مس"),
    INSULATION("عایق و کلاس حرارتی"),
    SLOT_FILL("پُرشدگی شیار"),
    WIRE_WEIGHT_3D("طول و وزن سه‌بعدی"),
    STAR_DELTA("ستاره ⇄ مثلث"),
    VOLTAGE_FREQ("ولتاژ و فرکانس"),
    OUTPUT_LEAD("سیم افشان خروجی"),
    CABLE_DROP("کابل شناور"),
    CAP_CURRENT("خازن و آمپر")
}
