package com.example.domain

// Nested data types for fractional-slot winding groups, symmetry units, unit plans and phase
// connection results.
object StatorWindingDesigner {

    /**
     * One candidate group of coils with its summed EMF as a vector (emfX, emfY); mask is a Long,
     * so it can hold at most 64 distinct bits.
     */
    private data class FractionalGroupCandidate(
        val coils: List<FractionalCoilSpec>,
        val mask: Long,
        val emfX: Double,
        val emfY: Double,
        val polarityPositive: Boolean,
        val groupSize: Int
    )

    /**
     * Describes one repeating unit of the winding, with its own slot and unitP counts.
     */
    private data class FractionalSymmetryUnit(
        val units: Int,
        val unitSlots: Int,
        val unitP: Int,
        val deltaV: Int,
        val deltaW: Int,
        val modSize: Int,
        val coilsPerPhaseInUnit: Int,
    )

    private data class FractionalUnitPlan(
        val unit: FractionalSymmetryUnit,
        val groupsInUnit: List<FractionalGroupCandidate>,
        val allPositivePolarity: Boolean,
        val actualKw: Double,
    )

    /**
     * Slots and jumpers for one phase; tapLeadName and tapSlot are null together when no tap
     * exists.
     */
    private data class PhaseConnectionBuildResult(
        val startSlot: Int,
        val endSlot: Int,
        val tapLeadName: String?,
        val tapSlot: Int?,
        val extraStartSlots: List<Int>,
        val extraEndSlots: List<Int>,
        val jumperSteps: List<String>,
        val jumpers: List<GroupJumperConnection>,
    )

}
