package com.example.domain

/**
 * One phase's leads in a stator design: start and end lead with their slots (1-based), an
 * optional tap (name and slot present together), the group lines and jumper steps as text, and
 * the further branch starts and ends of parallel layouts.
 */
data class PhaseLeadSummary(
    val phase: WindingPhaseId,
    val startLeadName: String,
    val startSlot: Int,
    val endLeadName: String,
    val endSlot: Int,
    val tapLeadName: String?,
    val tapSlot: Int?,
    val groupDescriptions: List<String>,
    val jumperSteps: List<String>,
    val extraStartSlots: List<Int>,
    val extraEndSlots: List<Int>
)
