package com.example.domain

class StatorWindingDesigner {

    /**
     * A missing or empty group falls back to slot 1 instead of failing.
     */
    private fun startSlotOf(groups: Map<Int, List<StatorCoilElement>>, gKey: Int): Int =
        groups[gKey]?.firstOrNull()?.startSlot ?: 1
    private fun endSlotOf(groups: Map<Int, List<StatorCoilElement>>, gKey: Int): Int =
        groups[gKey]?.lastOrNull()?.endSlot ?: 1

    /**
     * اتصال سری گروه‌های یک شاخه و ثبت جامپرها؛ شیار ورود و شیار خروج شاخه را برمی‌گرداند.
     */
    private fun connectBranchInSeries(
        groups: Map<Int, List<StatorCoilElement>>,
        isWholeCoiledSameSense: Boolean,
        groupConn: GroupInterconnection,
        k: Int,
        pPrefix: String,
        jumperSteps: MutableList<String>,
        jumpers: MutableList<GroupJumperConnection>,
        ph: WindingPhaseId,
        branchGroupKeys: List<Int>,
        branchIndex: Int,
        forceSameSense: Boolean = false
    ): Pair<Int, Int> {
        // A first group with no elements counts as positive polarity.
        val firstPolPos = groups[branchGroupKeys.first()]?.firstOrNull()?.polarityPositive ?: true
        // عنصرِ وارد شده (تازه‌وارد) اولِ شاخه: اگر قرار باشد عکس‌علامت ظاهر شود باید از END وارد شود
        val enterFirstAtStart = isWholeCoiledSameSense || forceSameSense || firstPolPos
        val branchEntrySlot = if (enterFirstAtStart) startSlotOf(groups, branchGroupKeys.first())
        else endSlotOf(groups, branchGroupKeys.first())
        var currentExitIsEnd = enterFirstAtStart

        // A branch with one group creates no jumpers, and its entry and exit come from that group
        // alone. An empty branchGroupKeys throws on first().
        for (j in 0 until branchGroupKeys.size - 1) {
            val gA = branchGroupKeys[j]
            val gB = branchGroupKeys[j + 1]
            val slotA = if (currentExitIsEnd) endSlotOf(groups, gA) else startSlotOf(groups, gA)
            if (!isWholeCoiledSameSense && !forceSameSense) {
                // اتصال سری با قطب معکوس:
                //   - اگر خروجی فعلی END باشد: End-to-End
                //   - اگر خروجی فعلی START باشد: Start-to-Start
                // سپس سمت خروج برعکس می‌شود.
                val slotB = if (currentExitIsEnd) endSlotOf(groups, gB) else startSlotOf(groups, gB)
                val connClass = if (currentExitIsEnd) JumperKind.SERIES_END_TO_END else JumperKind.SERIES_START_TO_START
                val desc = if (currentExitIsEnd) "ته گروه $gA (شیار $slotA) ← ته گروه $gB (شیار $slotB) [قطب معکوس]"
                else "سر گروه $gA (شیار $slotA) ← سر گروه $gB (شیار $slotB) [قطب معکوس]"
                jumperSteps.add(desc)
                jumpers.add(GroupJumperConnection(ph, gA, gB, desc, slotA, slotB, connClass, branchIndex))
                // Reversed-polarity series alternates the exit side: a group entered at its end
                // leaves at its start, so the next link is joined on the opposite side.
                currentExitIsEnd = !currentExitIsEnd
            } else {
                // اتصال هم‌جهت: گروه بعدی از همان سمتی وارد می‌شود که شاخه از آن آغاز شده؛
                // در CONSEQUENT_POLE اتصال شماره (k / 2) - 1 انشعاب وسط دالاندر است.
                val slotB = if (enterFirstAtStart) startSlotOf(groups, gB) else endSlotOf(groups, gB)
                // In the same-sense path, when groupConn is CONSEQUENT_POLE the jumper at index (k
                // / 2) - 1 becomes the Dahlander centre tap. With k = 4 that is j = 1, the link
                // between the second and third groups. If k is 0 or 1 the index is -1 and no link
                // is marked.
                val connClass = if (groupConn == GroupInterconnection.CONSEQUENT_POLE && j == (k / 2) - 1) JumperKind.DAHLANDER_TAP else JumperKind.SERIES_END_TO_START
                val desc: String
                if (connClass == JumperKind.DAHLANDER_TAP) {
                    desc = "انشعاب وسط دالاندر 2$pPrefix بین ته گروه $gA (شیار $slotA) و سر گروه $gB (شیار $slotB)"
                } else {
                    desc = if (enterFirstAtStart) "ته گروه $gA (شیار $slotA) ← سر گروه $gB (شیار $slotB) [هم\u200cجهت]"
                    else "سر گروه $gA (شیار $slotA) ← ته گروه $gB (شیار $slotB) [معکوس متقارن]"
                }
                jumperSteps.add(desc)
                jumpers.add(GroupJumperConnection(ph, gA, gB, desc, slotA, slotB, connClass, branchIndex))
                // In same-sense series every group is entered and left in the same direction, so
                // the exit side stays fixed at the branch's entry side.
                currentExitIsEnd = enterFirstAtStart
            }
        }
        val lastG = branchGroupKeys.last()
        // The exit slot follows the side left by the last link.
        val branchExitSlot = if (currentExitIsEnd) endSlotOf(groups, lastG) else startSlotOf(groups, lastG)
        return Pair(branchEntrySlot, branchExitSlot)
    }
}
