package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.domain.PersianDateUtil
import com.example.ui.theme.amberWarning
import com.example.ui.viewmodel.FinanceTab
import com.example.ui.viewmodel.FinanceViewModel

// The row of section chips of the finance screen, with the sub-tab chips of the
// active section below them.
@Composable
private fun FinanceSectionContent(
    activeSection: FinanceSection,
    viewModel: FinanceViewModel,
    wireShortageCount: State<Int>,
    activeTab: State<FinanceTab>
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Every section gets equal width through weight, so adding sections narrows all chips at
        // once.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top
        ) {
            FinanceSection.entries.forEach { section ->
                val selected = activeSection == section
                // The shortage alert belongs only to the wire inventory chip and only while the
                // count is positive; a zero count leaves that chip styled like the others.
                val shortageAlert =
                    section == FinanceSection.WIRE_INVENTORY && wireShortageCount.value > 0
                // The count is appended in Persian digits, so a count of 3 shows the label
                // followed by the Persian-digit 3 in parentheses.
                val sectionLabel = if (shortageAlert) {
                    "${section.labelFa} (${
                        PersianDateUtil.toPersianDigits(
                            wireShortageCount.value.toString()
                        )
                    })"
                } else {
                    section.labelFa
                }
                Surface(
                    onClick = {
                        if (activeSection != section) {
                            // Tapping the section that is already active does nothing, so the
                            // sub-tab the user picked inside it is kept; switching sections always
                            // lands on that section's first sub-tab, which throws if a section has
                            // an empty subTabs list.
                            viewModel.selectTab(section.subTabs.first())
                        }
                    },
                    modifier = Modifier
                        .weight(1f)
                        .height(54.dp)
                        .testTag("finance_section_${section.name}"),
                    shape = MaterialTheme.shapes.medium,
                    color = when {
                        selected -> MaterialTheme.colorScheme.primaryContainer
                        else -> MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.48f)
                    },
                    border = BorderStroke(
                        1.dp,
                        when {
                            // Selection outranks the alert, so an active wire inventory chip shows
                            // the primary border instead of amber even while a shortage exists.
                            selected -> MaterialTheme.colorScheme.primary.copy(alpha = 0.7f)
                            shortageAlert -> amberWarning.copy(alpha = 0.7f)
                            else -> MaterialTheme.colorScheme.outline.copy(alpha = 0.22f)
                        }
                    )
                ) {
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(horizontal = 3.dp, vertical = 5.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Icon(
                            section.icon,
                            section.labelFa,
                            Modifier.size(18.dp),
                            tint = when {
                                // Same precedence as the border: the amber tint only appears on an
                                // unselected chip.
                                selected -> MaterialTheme.colorScheme.primary
                                shortageAlert -> amberWarning
                                else -> MaterialTheme.colorScheme.onSurfaceVariant
                            }
                        )
                        Spacer(Modifier.height(2.dp))
                        // Text colour ignores the alert and the label is one line with an
                        // ellipsis, so a long label with an appended count may be cut short; bold
                        // weight is the alert's only text cue.
                        Text(
                            sectionLabel,
                            style = MaterialTheme.typography.labelSmall,
                            color = if (selected) {
                                MaterialTheme.colorScheme.onPrimaryContainer
                            } else {
                                MaterialTheme.colorScheme.onSurfaceVariant
                            },
                            fontWeight = if (selected || shortageAlert) FontWeight.Bold else FontWeight.Medium,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
            }
        }

        // The sub-tab row is hidden when the active section has a single sub-tab, since that tab
        // is already chosen by tapping the section.
        if (activeSection.subTabs.size > 1) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Each sub-tab chip selects its tab directly, even when it is already active.
                activeSection.subTabs.forEach { tab ->
                    val selected = activeTab.value == tab
                    FilterChip(
                        selected = selected,
                        onClick = { viewModel.selectTab(tab) },
                        label = {
                            Text(
                                tab.labelFa,
                                modifier = Modifier.padding(vertical = 2.dp),
                                fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal
                            )
                        },
                        modifier = Modifier
                            .weight(1f)
                            .testTag("finance_tab_${tab.name}")
                    )
                }
            }
        }
    }
}
