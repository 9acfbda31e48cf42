package com.example.domain

// Part 5 of 10 of the class StatorWindingDesigner. This part builds the group connections,
// jumpers and tap for one winding phase, based on the chosen group interconnection.
// Members declared in other parts, used here:
//   private fun gStart(groups: Map<Int, List<StatorCoilElement>>, gKey: Int): Int
//   private fun gEnd(groups: Map<Int, List<StatorCoilElement>>, gKey: Int): Int
//   connectBranchInSeries (name only)
//   private class PhaseConnectionBuildResult (nested class, used as the return type)
object StatorWindingDesigner {

    /**
     * The index is zero-based. For example, index 0 gives "1-1".
     */
    private fun formatSlotLabel(index: Int): String = "1-${index + 1}"

    private fun buildGroupConnectionsForPhase(
        ph: WindingPhaseId,
        groups: Map<Int, List<StatorCoilElement>>,
        phaseMode: WindingPhaseMode,
        dahlanderVariant: DahlanderWiringVariant,
        groupConn: GroupInterconnection,
        isWholeCoiledSameSense: Boolean,
        leadStartName: String,
        leadEndName: String,
    ): PhaseConnectionBuildResult {
        val groupKeys = groups.keys.toList()
        val k = groupKeys.size
        val pPrefix = ph.shortCode

        val jumperSteps = mutableListOf<String>()
        val jumpers = mutableListOf<GroupJumperConnection>()

        // A phase with no groups returns placeholder terminal slots of 1 and no jumpers, so
        // callers always receive a result.
        if (k == 0) {
            return PhaseConnectionBuildResult(1, 1, null, null, emptyList(), emptyList(), emptyList(), emptyList())
        }

        // A single group needs no jumpers, so its own start and end slots become the phase leads.
        if (k == 1) {
            val sSlot = gStart(groups, groupKeys[0])
            val eSlot = gEnd(groups, groupKeys[0])
            jumperSteps.add("تک\u200cگروه پیوسته: سر $leadStartName (شیار $sSlot) و ته $leadEndName (شیار $eSlot) بدون جمپر میانی")
            return PhaseConnectionBuildResult(sSlot, eSlot, null, null, emptyList(), emptyList(), jumperSteps, jumpers)
        }

        val firstG = groupKeys.first()
        val lastG = groupKeys.last()
        gStart(groups, firstG)
        gEnd(groups, lastG)

        var resultTapLabel: String? = null
        var resultTapSlot: Int? = null
        val resultParStarts = mutableListOf<Int>()
        val resultParEnds = mutableListOf<Int>()

        // Both terminals are assigned in every branch of the exhaustive when, so they can stay
        // val.
        val endNodeSlot: Int
        val startNodeSlot: Int

        when (groupConn) {
            GroupInterconnection.PARALLEL_2, GroupInterconnection.PARALLEL_2_ALTERNATE, GroupInterconnection.PARALLEL_3, GroupInterconnection.PARALLEL_4, GroupInterconnection.PARALLEL_6, GroupInterconnection.PARALLEL_8, GroupInterconnection.PARALLEL_12, GroupInterconnection.PARALLEL_24 -> {
                // The path count is clamped to the number of groups, so each path gets at least
                // one group. For example, PARALLEL_24 with 8 groups gives 8 paths. This branch
                // only runs with k of 2 or more, so the lower bound of 2 always fits.
                val pathsTarget = groupConn.parallelPathsCount.coerceIn(2, k)
                val groupChunks = if (groupConn == GroupInterconnection.PARALLEL_2_ALTERNATE) {
                    // Alternate the groups between the two paths
                    listOf(
                        groupKeys.filterIndexed { index, _ -> index % 2 == 0 },
                        groupKeys.filterIndexed { index, _ -> index % 2 == 1 }
                    )
                } else {
                    // Groups are split into equal consecutive runs. For example, 8 groups in
                    // PARALLEL_2 give groupsPerPath 4, so the chunks are keys 0..3 and 4..7.
                    val groupsPerPath = (k / pathsTarget).coerceAtLeast(1)
                    (0 until pathsTarget).map { idx -> groupKeys.subList(idx * groupsPerPath, (idx + 1) * groupsPerPath) }
                }

                // Assemble each branch
                val branchNodes = groupChunks.mapIndexed { bIdx, chunk ->
                    val localFirstNorth = if (groupConn == GroupInterconnection.PARALLEL_2_ALTERNATE) true else isWholeCoiledSameSense
                    connectBranchInSeries(groups, isWholeCoiledSameSense, groupConn, k, pPrefix, jumperSteps, jumpers, ph, chunk, bIdx, localFirstNorth)
                }

                // Connect branch starts and ends
                for (bIdx in 1 until branchNodes.size) {
                    val bStart = branchNodes[bIdx].first
                    val bEnd = branchNodes[bIdx].second

                    resultParStarts.add(bStart)
                    resultParEnds.add(bEnd)

                    val prevStart = branchNodes[bIdx - 1].first
                    val prevEnd = branchNodes[bIdx - 1].second

                    val connectStartDesc = "باس موازی ${leadStartName}: اتصال سر شاخه $bIdx (شیار $prevStart) به سر شاخه ${bIdx + 1} (شیار $bStart)"
                    val connectEndDesc = "باس موازی ${leadEndName}: اتصال ته شاخه $bIdx (شیار $prevEnd) به ته شاخه ${bIdx + 1} (شیار $bEnd)"

                    jumperSteps.add(connectStartDesc)
                    jumperSteps.add(connectEndDesc)

                    // Record the bus jumpers
                    jumpers.add(GroupJumperConnection(ph, groupChunks[bIdx - 1].first(), groupChunks[bIdx].first(), connectStartDesc, prevStart, bStart, JumperKind.PARALLEL_START_BUS, bIdx))
                    jumpers.add(GroupJumperConnection(ph, groupChunks[bIdx - 1].last(), groupChunks[bIdx].last(), connectEndDesc, prevEnd, bEnd, JumperKind.PARALLEL_END_BUS, bIdx))
                }

                // All branch starts and ends are bussed together, so the first branch's nodes
                // stand for the whole phase.
                startNodeSlot = branchNodes.first().first
                endNodeSlot = branchNodes.first().second
            }
            GroupInterconnection.DUAL_VOLTAGE_TAP -> {
                // With an odd count, the second half takes the extra group. For example, k=5 gives
                // halves of 2 and 3 groups. Since k is at least 2, neither half is empty.
                val mid = k / 2
                val group1Keys = groupKeys.subList(0, mid)
                val group2Keys = groupKeys.subList(mid, k)

                // Both halves keep the phase's own polarity sense
                val res1 = connectBranchInSeries(groups, isWholeCoiledSameSense, groupConn, k, pPrefix, jumperSteps, jumpers, ph, group1Keys, 0, isWholeCoiledSameSense)
                val start1 = res1.first
                val end1 = res1.second

                val res2 = connectBranchInSeries(groups, isWholeCoiledSameSense, groupConn, k, pPrefix, jumperSteps, jumpers, ph, group2Keys, 1, isWholeCoiledSameSense)
                val start2 = res2.first
                val end2 = res2.second

                // Phase terminals: start of the first half to end of the second half
                startNodeSlot = start1
                endNodeSlot = end2
                
                // The tap label names both inner ends. The tap slot records only start2, and end1
                // is carried on the MID_VOLTAGE_TAP jumper.
                resultTapLabel = "${pPrefix}2/${pPrefix}3"
                resultTapSlot = start2

                val tapDesc = "نیم\u200cشاخه اول: $leadStartName (شیار $start1) ← ${pPrefix}2 (شیار $end1) | نیم\u200cشاخه دوم: ${pPrefix}3 (شیار $start2) ← $leadEndName (شیار $end2)"
                jumperSteps.add(tapDesc)

                // Add tap jumper metadata
                jumpers.add(GroupJumperConnection(ph, group1Keys.last(), group2Keys.first(), "ترمینال میانی دوولتاژ (سری ۴۶۰/۳۸۰V یا موازی ۲۳۰/۲۲۰V): شیار $end1 و شیار $start2", end1, start2, JumperKind.MID_VOLTAGE_TAP, 0))
            }
            GroupInterconnection.SERIES_ALTERNATING -> {
                // Alternating series connection
                val res = connectBranchInSeries(groups, isWholeCoiledSameSense, groupConn, k, pPrefix, jumperSteps, jumpers, ph, groupKeys, 0, false)
                startNodeSlot = res.first
                endNodeSlot = res.second
            }
            GroupInterconnection.SERIES_CONSEQUENT -> {
                // Full sequential series sequence
                val res = connectBranchInSeries(groups, isWholeCoiledSameSense, groupConn, k, pPrefix, jumperSteps, jumpers, ph, groupKeys, 0, true)
                startNodeSlot = res.first
                endNodeSlot = res.second
            }
            GroupInterconnection.CONSEQUENT_POLE -> {
                val res = connectBranchInSeries(groups, isWholeCoiledSameSense, groupConn, k, pPrefix, jumperSteps, jumpers, ph, groupKeys, 0, true)
                startNodeSlot = res.first
                endNodeSlot = res.second

                // Tap at the start of the middle group
                val midIdx = k / 2
                val mGroup = groupKeys.getOrNull(midIdx)
                if (mGroup != null) {
                    resultTapLabel = "2$pPrefix"
                    resultTapSlot = gStart(groups, mGroup)
                }

                // Dahlander: describe where the winding end is connected
                if (phaseMode == WindingPhaseMode.DAHLANDER) {
                    // The next phase start follows the cycle U to V, V to W, and W back to U.
                    // Every other phase id maps to 1U.
                    val nextPhaseStart = when (ph) {
                        WindingPhaseId.U -> "1V"
                        WindingPhaseId.V -> "1W"
                        else -> "1U"
                    }
                    val endDesc = when (dahlanderVariant) {
                        DahlanderWiringVariant.Y_YY, DahlanderWiringVariant.Y_SERIES_PARALLEL -> "انتهای سیم\u200cپیچ ($leadEndName در شیار $endNodeSlot) با انتهای دو فاز دیگر به نقطه ستاره (Y) داخلی وصل شود (در حالت تند/موازی روی 1U-1V-1W پل ستاره بسته می\u200cشود)"
                        DahlanderWiringVariant.Y_DELTA -> "انتهای سیم\u200cپیچ ($leadEndName در شیار $endNodeSlot) در حالت ستاره (Y) به نقطه مشترک و برای انتقال به مثلث (Δ) به سر $nextPhaseStart متصل گردد"
                        DahlanderWiringVariant.DELTA_DELTA -> "انتهای سیم\u200cپیچ ($leadEndName در شیار $endNodeSlot) در حلقه مثلث به سر $nextPhaseStart بسته شده و انشعاب میانی 2$pPrefix برای مدار مثلث دور دوم خارج شود"
                        DahlanderWiringVariant.DELTA_SERIES_PARALLEL -> "انتهای سیم\u200cپیچ ($leadEndName در شیار $endNodeSlot) به سر $nextPhaseStart متصل شود (حالت سری: تغذیه 1U-1V-1W و تپ 2$pPrefix باز؛ حالت موازی: تپ\u200cهای 2U-2V-2W تغذیه و رئوس 1U-1V-1W در مثلث موازی بسته می\u200cشوند)"
                        DahlanderWiringVariant.DELTA_YY, DahlanderWiringVariant.YY_DELTA -> "انتهای سیم\u200cپیچ ($leadEndName در شیار $endNodeSlot) برای بستن مثلث داخلی به سرِ شروعِ فاز بعدی ($nextPhaseStart) متصل شود"
                    }
                    jumperSteps.add(endDesc)
                }
            }
        }

        // The tap fields are null unless a DUAL_VOLTAGE_TAP or CONSEQUENT_POLE layout set them.
        // The parallel lists are filled only in parallel layouts.
        return PhaseConnectionBuildResult(startNodeSlot, endNodeSlot, resultTapLabel, resultTapSlot, resultParStarts, resultParEnds, jumperSteps, jumpers)
    }

}
