package com.example.ui.viewmodel

// ══════════════════════════════════════════════════════════════════════════
// آمار داشبورد صنعتی
// ══════════════════════════════════════════════════════════════════════════
data class DashboardStats(
    val totalMotors: Int = 0,
    val receivedCount: Int = 0,
    val inProgressCount: Int = 0,
    val readyCount: Int = 0,
    val pumpsCount: Int = 0,
    val deliveredArchivedCount: Int = 0,
)
