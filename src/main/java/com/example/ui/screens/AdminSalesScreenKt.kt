/*
 * Renders the body of the admin users card: a header with the total user count, a search field,
 * status filter chips with per-status counts, and chips for choosing a plan tier and billing
 * cycle. It reads userDirectory and the four-slot userStats list, and writes only into the
 * MutableState holders the caller passes in. Nothing here filters or grants anything, so the
 * caller owns that state and decides how to use it. Each click sets one state value, and the
 * resulting recomposition recomputes which chips are selected.
 */
package com.example.ui.screens

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.BillingCycle
import com.example.data.PlanTier
import com.example.domain.PersianDateUtil
import com.example.ui.theme.pumpTealTertiary

// Card body of the admin payments and users tab: user count and search field,
// status filter chips with counts, and the plan and billing-cycle chips.
@Composable
private fun ColumnScope.AdminPaymentsAndUsersCardContent(
    userDirectory: List<UserDirectoryEntry>,
    userStats: List<Int>,
    userSearchQuery: MutableState<String>,
    userFilter: MutableState<AdminUserFilter>,
    directTier: MutableState<PlanTier>,
    directCycle: MutableState<BillingCycle>,
) {
    Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The inner text column takes the leftover width through weight(1f), so a long title wraps
        // beside the icon instead of pushing the icon out of the row.
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // With a null contentDescription the icon is treated as decoration and has no spoken
            // label.
            Icon(
                Icons.Default.PersonAdd,
                contentDescription = null,
                tint = pumpTealTertiary,
            )
            Column(modifier = Modifier.weight(1f)) {
                // The count is the size of the whole directory, whatever the search text or
                // selected filter. For example, 12 users are shown as 12 converted to Persian
                // digits before being placed in the title.
                Text(
                    "لیست همه کاربران و ایمیل‌ها (${PersianDateUtil.toPersianDigits(userDirectory.size.toString())} کاربر)",
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    "تمام حساب‌های گوگل واردشده به برنامه (حتی بدون واریزی) در اینجا نمایش داده می‌شوند.",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        // Each keystroke is written straight into userSearchQuery. The test tag gives UI tests a
        // stable handle on the field.
        OutlinedTextField(
            value = userSearchQuery.value,
            onValueChange = { userSearchQuery.value = it },
            modifier = Modifier
                .fillMaxWidth()
                .bringIntoViewOnImeFocus()
                .testTag("admin_user_search_input"),
            label = { Text(SEARCH_LABEL_FA) },
            singleLine = true,
        )
        // userStats holds, in order: trial without payment, paid active, expired, suspended.
        val filterCounts = mapOf(
            AdminUserFilter.ALL to userDirectory.size,
            AdminUserFilter.TRIAL_NO_PAYMENT to userStats[0],
            AdminUserFilter.PAID_ACTIVE to userStats[1],
            AdminUserFilter.EXPIRED to userStats[2],
            AdminUserFilter.SUSPENDED to userStats[3],
        )
        // Mutually exclusive status filters, each labelled with its count in Persian digits.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Looping over entries puts the chips in the order the enum declares them.
            for (filter in AdminUserFilter.entries) {
                // A filter with no entry in filterCounts is labelled 0 instead of throwing. Note
                // that userStats must still hold at least four values, or the indexing above fails
                // first.
                val count = filterCounts[filter] ?: 0
                // Selection is a plain equality check, so exactly one status chip is selected at a
                // time, and clicking the selected chip again leaves it selected. The tag uses the
                // enum name, for example admin_user_filter_PAID_ACTIVE.
                FilterChip(
                    selected = userFilter.value == filter,
                    onClick = { userFilter.value = filter },
                    label = { Text("${filter.labelFa} (${PersianDateUtil.toPersianDigits(count.toString())})") },
                    modifier = Modifier.testTag("admin_user_filter_${filter.name}"),
                )
            }
        }
        // Plan tier (Tech/Pro) and billing cycle (6/12 months) selectors for a direct grant.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // The two tier chips work like a radio pair. If directTier holds any other PlanTier,
            // neither chip shows as selected.
            FilterChip(
                selected = directTier.value == PlanTier.TECH,
                onClick = { directTier.value = PlanTier.TECH },
                label = { Text(TECH_CHIP_LABEL) },
            )
            FilterChip(
                selected = directTier.value == PlanTier.PRO,
                onClick = { directTier.value = PlanTier.PRO },
                label = { Text(PRO_CHIP_LABEL) },
            )
            // The cycle chips are independent of the tier chips, so changing the tier never resets
            // the chosen cycle, and the reverse also holds.
            FilterChip(
                selected = directCycle.value == BillingCycle.M6,
                onClick = { directCycle.value = BillingCycle.M6 },
                label = { Text(SIX_MONTH_CHIP_LABEL) },
            )
            FilterChip(
                selected = directCycle.value == BillingCycle.M12,
                onClick = { directCycle.value = BillingCycle.M12 },
                label = { Text(TWELVE_MONTH_CHIP_LABEL) },
            )
        }
    }
}
