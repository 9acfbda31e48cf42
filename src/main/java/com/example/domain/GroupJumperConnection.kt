/*
 * One jumper between two coil groups of a phase, with its slots, jumper kind and parallel branch
 * index.
 */
package com.example.domain

data class GroupJumperConnection(
    val phase: WindingPhaseId,
    val fromGroup: Int,
    val toGroup: Int,
    val descriptionFa: String,
    val fromSlot: Int,
    val toSlot: Int,
    val kind: JumperKind = JumperKind.SERIES_END_TO_START,
    val branchIndex: Int = 0 // شاخه موازی
)
