package com.example.ui.screens

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import com.example.data.ActivationCodeRecord
import com.example.data.BillingCycle
import com.example.data.DirectMessageRecord
import com.example.data.PaymentRequestRecord
import com.example.data.PlanTier
import com.example.data.SalesConfig
import com.example.data.SupportTicketRecord
import com.example.data.SupportTicketStatus
import com.example.data.UserDirectoryEntry

// Admin sales screen: a top bar with back and refresh actions over the tabbed admin content.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdminSalesScreen(
    isAdmin: Boolean,
    salesConfig: SalesConfig,
    paymentRequests: List<PaymentRequestRecord>,
    activationCodes: List<ActivationCodeRecord>,
    supportTickets: List<SupportTicketRecord>,
    userDirectory: List<UserDirectoryEntry>,
    lastGeneratedCode: String?,
    isBusy: Boolean,
    onBack: () -> Unit,
    onApprovePayment: (PaymentRequestRecord, String) -> Unit,
    onRejectPayment: (String, String) -> Unit,
    onDirectActivateUser: (String, String, String, PlanTier, BillingCycle, Int) -> Unit,
    onSuspendUser: (String, String, String, String) -> Unit = { _, _, _, _ -> },
    onCreateActivationCode: (PlanTier, BillingCycle, Int, String, String, Long, String) -> Unit,
    onDeleteUnusedCode: (String) -> Unit,
    onReplyTicket: (String, SupportTicketStatus, String) -> Unit,
    onSaveSalesConfig: (SalesConfig) -> Unit,
    onFeedback: (String) -> Unit,
    adminLoadError: String? = null,
    onRefreshAdmin: () -> Unit = {},
    configSaveCount: Int = 0,
    selectedUserMessages: List<DirectMessageRecord> = emptyList(),
    onLoadUserMessages: (String) -> Unit = {},
    onSendDirectMessage: (
        String, String, String, String, () -> Unit
    ) -> Unit = { _, _, _, _, _ -> }
) {
    // The context is read once here from the composition and passed down, because
    // AdminSalesContent takes it as a parameter instead of reading LocalContext itself.
    val context = LocalContext.current
    // The selected tab index lives here and is passed down to the content, so it survives
    // recompositions of the content. It starts at 0, the first tab. With plain remember rather
    // than rememberSaveable, it resets to 0 on a configuration change such as rotation, or when
    // the screen leaves composition.
    val selectedTab = remember { mutableIntStateOf(0) }
    // Both the top bar and the content use zero window insets. The screen therefore expects a
    // parent to handle system bars, and innerPadding only covers the top bar's height. Restoring
    // the default insets here would add status-bar padding a second time if the parent already
    // applies it.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = "Central de Ventas",
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold
                    )
                },
                navigationIcon = {
                    IconButton(
                        onClick = onBack,
                        modifier = Modifier.testTag("admin_back_button")
                    ) {
                        // The auto-mirrored arrow flips in right-to-left layouts, so it always
                        // points toward the "back" direction.
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "Volver al panel"
                        )
                    }
                },
                actions = {
                    if (isAdmin) {
                        // The refresh action appears only for admins, so other users see just the
                        // back button. It is disabled while isBusy is true, so a refresh cannot be
                        // started again while work is still running. The content also receives
                        // onRefreshAdmin, so it may offer another way to trigger it.
                        IconButton(
                            onClick = onRefreshAdmin,
                            modifier = Modifier.testTag("admin_refresh_button"),
                            enabled = !isBusy
                        ) {
                            // The content description is the label screen readers announce for
                            // this icon-only button, so it should stay non-null.
                            Icon(
                                imageVector = Icons.Filled.Refresh,
                                contentDescription = "Actualizar datos"
                            )
                        }
                    }
                },
                windowInsets = WindowInsets(0, 0, 0, 0)
            )
        },
        contentWindowInsets = WindowInsets(0, 0, 0, 0)
    ) { innerPadding ->
        AdminSalesContent(
            isAdmin = isAdmin,
            paymentRequests = paymentRequests,
            supportTickets = supportTickets,
            onBack = onBack,
            adminLoadError = adminLoadError,
            selectedTab = selectedTab,
            userDirectory = userDirectory,
            activationCodes = activationCodes,
            isBusy = isBusy,
            onRefreshAdmin = onRefreshAdmin,
            selectedUserMessages = selectedUserMessages,
            onApprovePayment = onApprovePayment,
            onRejectPayment = onRejectPayment,
            onDirectActivateUser = onDirectActivateUser,
            onSuspendUser = onSuspendUser,
            onLoadUserMessages = onLoadUserMessages,
            onSendDirectMessage = onSendDirectMessage,
            context = context,
            onFeedback = onFeedback,
            salesConfig = salesConfig,
            lastGeneratedCode = lastGeneratedCode,
            onCreateActivationCode = onCreateActivationCode,
            onDeleteUnusedCode = onDeleteUnusedCode,
            onReplyTicket = onReplyTicket,
            configSaveCount = configSaveCount,
            onSaveSalesConfig = onSaveSalesConfig,
            paddingValues = innerPadding
        )
    }
}
