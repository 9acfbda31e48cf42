/*
 * Gates the engineering hub behind an access check and, when access is allowed, shows a segmented
 * tab bar that switches between the calculators screen and the reference tables screen.
 * EngineeringHubScreen owns no state: the selected tab comes in through activeSubTab, and every
 * change goes back out through onSelectSubTab. The reference tab passes a chosen diameter to
 * ToolsViewModel and then selects the calculators tab. SubscriptionBlockedScreenNotice replaces
 * all of this content when access is blocked, and it is internal so it can be reused with another
 * feature title.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.ui.theme.amberWarning
import com.example.ui.theme.roseError
import com.example.ui.viewmodel.ToolsUiState
import com.example.ui.viewmodel.ToolsViewModel

/**
 * Has two mutually exclusive outcomes: the blocked notice, or a header of tab buttons followed by
 * the body for activeSubTab.
 */
@Composable
fun EngineeringHubScreen(
    activeSubTab: EngineeringHubSubTab,
    onSelectSubTab: (EngineeringHubSubTab) -> Unit,
    toolsState: ToolsUiState,
    toolsViewModel: ToolsViewModel,
    isAccessBlocked: Boolean = false,
    isSuspended: Boolean = false,
    statusReason: String = "",
    onOpenSubscription: () -> Unit = {},
    onOpenSupport: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    if (isAccessBlocked) {
        SubscriptionBlockedScreenNotice(
            "ماشین‌حساب‌ها و جداول مرجع کارگاهی",
            isSuspended,
            statusReason,
            onOpenSubscription,
            onOpenSupport,
            modifier
        )
        // Returning here means no tab bar, tools or reference content is composed while blocked,
        // and the caller's modifier is applied only to the notice.
        return
    }
    // The inner Column is capped at 840dp and centred by the Box, so on a wide screen the header
    // and body stay in a centred strip.
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
        Column(
            modifier = Modifier
                .widthIn(max = 840.dp)
                .fillMaxSize()
        ) {
            // A tonal elevation of 1dp sets the tab header apart from the body below it.
            Surface(
                modifier = Modifier.fillMaxWidth(),
                tonalElevation = 1.dp
            ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            SingleChoiceSegmentedButtonRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp)
            ) {
                // Buttons follow enum declaration order, and index plus count let itemShape round
                // only the outer corners of the first and last buttons, so a new enum constant
                // adds a correctly shaped button automatically.
                EngineeringHubSubTab.entries.forEachIndexed { index, tab ->
                    val selected = activeSubTab == tab
                    // The click lambda is remembered per tab and callback, so it is rebuilt only
                    // when onSelectSubTab changes.
                    val onClick = remember(onSelectSubTab, tab) { { onSelectSubTab(tab) } }
                    // The test tag is built from the enum constant's name, so renaming a constant
                    // changes the tag that tests look up.
                    SegmentedButton(
                        selected = selected,
                        onClick = onClick,
                        shape = SegmentedButtonDefaults.itemShape(index = index, count = EngineeringHubSubTab.entries.size),
                        modifier = Modifier.testTag("eng_hub_${tab.name}"),
                        label = {
                            Text(
                                tab.labelFa,
                                fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                                maxLines = 1
                            )
                        }
                    )
                }
            }
            // The divider uses the primary colour at 32% alpha to separate the header from the
            // body.
            HorizontalDivider(color = MaterialTheme.colorScheme.primary.copy(alpha = 0.32f))
        }
        
    }

            // The when covers every EngineeringHubSubTab value, and each branch's weight(1f) makes
            // the body fill the height left under the header in the enclosing Column.
            when (activeSubTab) {
        EngineeringHubSubTab.CALCULATORS -> {
            ToolsScreen(
                state = toolsState,
                viewModel = toolsViewModel,
                modifier = Modifier.weight(1f)
            )
        }
        EngineeringHubSubTab.REFERENCE -> {
            // Picking a diameter in the reference tables preloads it and switches to the calculators
            val onDiamSelected = remember(toolsViewModel, onSelectSubTab) {
                { diam: String ->
                    toolsViewModel.preloadWireForSizeConverter(diam)
                    // The tab switch is requested only after preloadWireForSizeConverter returns,
                    // and the remembered lambda is rebuilt only when toolsViewModel or
                    // onSelectSubTab changes.
                    onSelectSubTab(EngineeringHubSubTab.CALCULATORS)
                }
            }
            ReferenceScreen(
                onDiamSelected = onDiamSelected,
                modifier = Modifier.weight(1f)
            )
        }
        
    }
        }
    }
}

/**
 * Shows a centred card whose colour and wording depend on isSuspended, and whose two buttons only
 * forward to the caller's callbacks.
 */
@Composable
internal fun SubscriptionBlockedScreenNotice(
    featureTitleFa: String,
    isSuspended: Boolean,
    statusReason: String,
    onOpenSubscription: () -> Unit,
    onOpenSupport: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The accent drives the card border, the icon tint and the title colour, so all three switch
    // together between roseError and amberWarning.
    val accent = if (isSuspended) roseError else amberWarning
    Box(
        modifier = modifier
            .fillMaxSize()
            .padding(20.dp)
            .testTag("subscription_blocked_notice"),
        contentAlignment = Alignment.Center
    ) {
        // The card is capped at 520dp wide, and its border is 1.2dp of the accent at 65% alpha.
        Card(
            modifier = Modifier
                .widthIn(max = 520.dp)
                .fillMaxWidth(),
            shape = MaterialTheme.shapes.extraLarge,
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            border = BorderStroke(1.2.dp, accent.copy(alpha = 0.65f))
        ) {
            Column(
                modifier = Modifier.padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // contentDescription is null because the title text below carries the message.
                Icon(
                    imageVector = Icons.Default.Lock,
                    contentDescription = null,
                    modifier = Modifier.size(44.dp),
                    tint = accent
                )
                // featureTitleFa is interpolated into one of two title sentences, picked by
                // isSuspended.
                Text(
                    text = if (isSuspended) {
                        "دسترسی به $featureTitleFa مسدود شده است"
                    } else {
                        "دسترسی به $featureTitleFa نیازمند اشتراک فعال است"
                    },
                    color = accent,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = if (isSuspended) {
                        "طرح کاربری این حساب توسط مدیریت لغو یا مسدود شده است. داده‌های ذخیره‌شده قبلی شما محفوظ هستند، اما ابزارهای اجرایی متوقف شده‌اند."
                    } else {
                        "دوره اشتراک یا تست رایگان شما به پایان رسیده است. برای استفاده از این بخش، اشتراک خود را تمدید کنید."
                    },
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                // The reason box appears only when suspended and the reason has a non-whitespace
                // character, so a reason of "  " stays hidden and any reason is ignored when not
                // suspended.
                if (isSuspended && statusReason.isNotBlank()) {
                    Surface(
                        color = roseError.copy(alpha = 0.10f),
                        shape = MaterialTheme.shapes.medium,
                        border = BorderStroke(1.dp, roseError.copy(alpha = 0.50f)),
                        modifier = Modifier
                            .fillMaxWidth()
                            .testTag("blocked_notice_reason")
                    ) {
                        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                            Text(
                                "دلیل ثبت‌شده توسط مدیریت:",
                                style = MaterialTheme.typography.labelSmall,
                                color = roseError,
                                fontWeight = FontWeight.Bold
                            )
                            // The reason is shown exactly as passed, without trimming.
                            Text(statusReason, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
                // From EngineeringHubScreen both callbacks default to empty lambdas, so these
                // buttons do nothing unless the caller supplies handlers.
                Button(
                    onClick = onOpenSubscription,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp)
                        .testTag("blocked_notice_subscription_button")
                ) { Text("مشاهده اشتراک‌ها") }
                OutlinedButton(
                    onClick = onOpenSupport,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp)
                        .testTag("blocked_notice_support_button")
                ) { Text("اتصال به پشتیبانی") }
            }
        }
    }
}
