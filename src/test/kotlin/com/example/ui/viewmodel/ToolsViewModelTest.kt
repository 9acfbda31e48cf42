/*
 * Exercises ToolsViewModel's calculators on the plain JVM. JUnit makes a new instance for each
 * test, so every test starts from a fresh view model. Each call updates the state, and ui reads
 * its latest value. Expected figures follow from the inputs: areas from π/4·d², star-to-delta
 * turns from √3, and the stator layout from slots per pole.
 */
package com.example.ui.viewmodel

import com.example.domain.DesignerWindingType
import com.example.domain.GroupInterconnection
import com.example.domain.MechanicalSealCatalog
import com.example.domain.SlotFillStatus
import com.example.domain.WindingPhaseId
import com.example.domain.WindingPhaseMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The engineering calculators as the tools screens call them; figures worked out by hand. */
class ToolsViewModelTest {
    private val vm = ToolsViewModel()
    private val ui get() = vm.uiState.value

    @Test
    fun wireConverterParsesSpecsAndKeepsItsErrorStateOnBadInput() {
        vm.onWireInputChanged("1.00")
        val wire = ui.wireResult!!
        // π/4 × 1.00² = 0.7854 mm², and the 3.927 A ampacity is that area at 5 A/mm².
        assertEquals(0.7854, wire.totalAreaMm2, 1e-4)
        assertEquals(18, wire.nearestAwg)
        assertEquals(19, wire.nearestSwg)
        assertEquals(3.927, wire.ampacityAtDensity, 1e-3)
        vm.onWireInputChanged("2x0.85")
        // Two strands of 0.85 mm carry the area of one wire of √2 × 0.85 = 1.2021 mm.
        assertEquals(1.2021, ui.wireResult!!.equivalentSingleDiameterMm, 1e-4)
        val awg = ui.selectedAwg
        // A blank input, a non-numeric one, a missing diameter and a zero strand count each clear
        // the result and leave the chosen AWG as it was.
        for (bad in listOf("", "abc", "2x", "0x0.5")) {
            vm.onWireInputChanged(bad)
            assertNull(bad, ui.wireResult)
            assertEquals(awg, ui.selectedAwg)
        }
    }

    @Test
    fun conversionsAndSizing() {
        vm.onMetalSourceWireChanged("1x1.00")
        vm.onMetalDirectionChanged(fromCopperToAluminum = true)
        val metal = ui.metalResult!!
        // The expected area is 1.6393 times copper's 0.7854 mm², and the diameter grows by √1.6393
        // to 1.2804 mm; the thicker wire raises the slot-fill warning.
        assertEquals(1.28754, metal.targetIdealAreaMm2, 1e-5)
        assertEquals(1.2804, metal.targetIdealDiameterMm, 1e-4)
        assertTrue(metal.slotFillWarning)

        vm.updateStarDelta(turns = "46", wire = "1x0.85", fromStarToDelta = true, srcV = "380", dstV = "380")
        // At equal voltages, the delta winding takes √3 × 46 = 79.7 turns, rounded to 80.
        assertEquals(80, ui.starDeltaResult!!.targetTurns)

        vm.updateCapacitorCalc(power = "2.2", isHp = false, isThreePhase = true, voltage = "380")
        assertEquals(4.7956, ui.capResult.nominalCurrentAmps, 1e-4)

        vm.updateCableCalc(length = "65", amps = "12.5", isThreePhase = true, voltage = "380")
        assertEquals(2.5, ui.cableResult.recommendedSizeMm2, 0.0)
        assertEquals(2.171, ui.cableResult.voltageDropPercent, 1e-3)

        vm.updateSlotFillCalc()
        val fill = ui.sfResult!!
        assertEquals(31.38, fill.bareFillPercent, 5e-3)
        assertEquals(SlotFillStatus.SPACIOUS, fill.status)
        assertEquals(64, fill.maxRecommendedTurnsAt44Pct)
    }

    @Test
    fun statorDesignerLaysOutConcentricSingleLayerAndSwapsAnUnfitConnection() {
        vm.updateStatorDesigner(
            slots = 36, poles = 4, phaseMode = WindingPhaseMode.THREE_PHASE,
            windingType = DesignerWindingType.CONCENTRIC_SINGLE_LAYER,
            groupConn = GroupInterconnection.SERIES_ALTERNATING
        )
        val state = vm.diagramState.value
        val design = state.design
        // 36 slots over 4 poles is 9 slots per pole, which is a full pitch.
        assertEquals(9, design.coilPitchSlots)
        // With 3 slots per pole per phase at 20° electrical each, the distribution factor is sin
        // 30° / (3 sin 10°) = 0.9598.
        assertEquals(0.9598, design.windingFactorKw, 1e-4)
        val leads = design.leadSummaries.associateBy { it.phase }
        assertEquals("U1", leads[WindingPhaseId.U]!!.startLeadName)
        // 120° electrical spans 6 slots, so V starts at slot 7 and W at slot 13, after U at slot
        // 1.
        assertEquals(listOf(1, 28, 7, 13), listOf(leads[WindingPhaseId.U]!!.startSlot, leads[WindingPhaseId.U]!!.endSlot, leads[WindingPhaseId.V]!!.startSlot, leads[WindingPhaseId.W]!!.startSlot))
        // The requested alternating series connection is replaced by the consequent one, both in
        // the design and in the state.
        assertEquals(GroupInterconnection.SERIES_CONSEQUENT, design.groupConnection)
        assertEquals(GroupInterconnection.SERIES_CONSEQUENT, state.groupConnection)

        // Two-layer belts: V+ follows U+ by 120° (slot 7 of 36 at 4 poles), as in the single layer.
        vm.updateStatorDesigner(windingType = DesignerWindingType.TWO_LAYER_LAP)
        val twoLayer = vm.diagramState.value.design
        assertEquals(7, twoLayer.coils.first { it.phase == WindingPhaseId.V && it.polarityPositive }.startSlot)
        // The two-layer lap winding holds one coil per slot.
        assertEquals(36, twoLayer.coils.size)
    }

    @Test
    fun alternateParallelPathsFeedEachNegativeGroupAtItsEnd() {
        vm.updateStatorDesigner(
            slots = 36, poles = 4, phaseMode = WindingPhaseMode.THREE_PHASE,
            windingType = DesignerWindingType.TWO_LAYER_LAP,
            groupConn = GroupInterconnection.PARALLEL_2_ALTERNATE
        )
        val design = vm.diagramState.value.design
        assertEquals(GroupInterconnection.PARALLEL_2_ALTERNATE, design.groupConnection)
        // Current fed at a start lead enters a positive coil at its start and a negative coil at its end.
        val entries = design.coils.groupBy { it.phase }
            .mapValues { (_, coils) -> coils.map { if (it.polarityPositive) it.startSlot else it.endSlot }.toSet() }
        for (lead in design.leadSummaries) {
            // A lead feeds its main start slot and any extra ones for the parallel path, and each
            // of these must be an entry slot of its phase.
            val fed = listOf(lead.startSlot) + lead.extraStartSlots
            assertTrue("${lead.phase} $fed", entries.getValue(lead.phase).containsAll(fed))
        }
    }

    @Test
    fun copperWeightFromTheDesignedCoils() {
        vm.updateWireWeight3dCalc(turnsInput = "46", wastePercent = "10")
        val w = ui.w3dResult!!
        assertEquals(18, w.analyzedCoilsCount)
        // 10% waste multiplies the net weight by 1.10.
        assertEquals(w.netWeightGrams * 1.10, w.grossWeightGramsWithWaste, 1e-6)
        vm.updateWireWeight3dCalc(turnsInput = "0")
        // Zero turns clear the result.
        assertNull(ui.w3dResult)
    }

    @Test
    fun sealCatalogLoadsUnderItsNamesAndSearches() {
        assertEquals(29, MechanicalSealCatalog.allSeals.size)
        assertEquals("208", MechanicalSealCatalog.search("208").first().spec.code)
        assertTrue(MechanicalSealCatalog.search("سایز ۲۵").isNotEmpty())
        // A blank query finds nothing.
        assertTrue(MechanicalSealCatalog.search(" ").isEmpty())
        val ceramic = MechanicalSealCatalog.search("MG1").first { it.spec.code.startsWith("MG1") }
        val silicone = ceramic.materials.first()
        // The distance from the MG1 result to its own first material option is zero.
        assertEquals(0.0, MechanicalSealCatalog.distanceMm(ceramic, silicone)!!, 0.0)
        assertTrue(MechanicalSealCatalog.materialSelectionGuides.count { it.isElastomer } == 4)
    }
}
