package com.example.domain

// مشخصات یاتاقان‌های سمت محرک و غیرمحرک برای یک اندازهٔ بدنهٔ موتور
data class FrameBearingSpec(
    val frameSize: String,
    val powerKwRange: String,
    val driveEndBearing: String,
    val nonDriveEndBearing: String,
    val typicalShaftMm: String
)
