/*
 * Renders the admin sales console as Jetpack Compose UI: a top bar over four tabs for payments and
 * users, activation codes, support tickets and sales settings, with a locked notice for
 * non-admins. Data enters as parameters of AdminSalesScreen, passes unchanged through
 * AdminSalesContent and is split among the tab composables. Each tab holds its drafts, filters and
 * dialog targets in remembered MutableState and passes those state objects to child composables
 * that read and write them. Apart from the clipboard and a share chooser, every action leaves
 * through the callback parameters. Results come back as new parameter values such as
 * lastGeneratedCode, configSaveCount and selectedUserMessages.
 */
package com.example.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import com.example.data.ActivationCodeRecord
import com.example.data.BillingCycle
import com.example.data.CommercialDefaults
import com.example.data.DirectMessageRecord
import com.example.data.GuideCatalog
import com.example.data.PaymentRequestRecord
import com.example.data.PaymentRequestStatus
import com.example.data.PlanTier
import com.example.data.SalesConfig
import com.example.data.SupportTicketRecord
import com.example.data.SupportTicketStatus
import com.example.data.UserDirectoryEntry
import com.example.domain.FinanceCalculator
import com.example.domain.PersianDateUtil
import com.example.ui.theme.AluminumSilver
import com.example.ui.theme.CopperPrimary
import com.example.ui.theme.EmeraldSuccess
import com.example.ui.theme.JetBrainsMonoFontFamily
import com.example.ui.theme.RoseError
import com.example.ui.theme.amberWarning
import com.example.ui.theme.emeraldSuccess
import com.example.ui.theme.pumpTealTertiary
import com.example.ui.theme.roseError
import java.util.Locale

// Scrolls the element into view when it gains focus or the keyboard height changes.
@OptIn(ExperimentalFoundationApi::class)
fun Modifier.bringIntoViewOnImeFocus(): Modifier = composed {
    // One requester per element, remembered so the instance attached to the modifier chain below
    // is the same one the effect later asks to scroll.
    val requester = remember { BringIntoViewRequester() }
    val density = LocalDensity.current
    val isFocused = remember { mutableStateOf(false) }
    // Written by onGloballyPositioned after each layout. It is IntSize.Zero until the element has
    // been laid out once, so an effect that runs before the first layout sees a zero size.
    val boxSize = remember { mutableStateOf(IntSize.Zero) }
    // Reading the IME inset during composition makes a change in keyboard height recompose this
    // modifier, which gives the effect below a new key.
    val imeBottom = WindowInsets.ime.getBottom(density)

    // Keyed on focus and keyboard height, so the effect is cancelled and started again whenever
    // either changes. It also runs once on first composition with isFocused still false.
    LaunchedEffect(isFocused.value, imeBottom) {
        // The state holders themselves are passed, not their values, so the call reads focus and
        // size as they are when it runs, not as they were when the effect started.
        requestBringIntoViewOnImeFocus(density, requester, isFocused, boxSize)
    }

    // Size tracking, the requester and focus tracking sit on the same modifier chain, so the size
    // recorded and the area the requester scrolls both belong to this element.
    onGloballyPositioned { boxSize.value = it.size }
        .bringIntoViewRequester(requester)
        .onFocusChanged { focused -> isFocused.value = focused.isFocused }
}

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
    onCreateActivationCode: (PlanTier, BillingCycle, Int?, String, String, Long, String) -> Unit,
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
    // Captured once here and handed down, because the copy and share lambdas inside the tabs run
    // outside composition and cannot read LocalContext there.
    val context = LocalContext.current
    // The selected tab lives at screen level and starts at 0, the payments and users tab. It is
    // passed down as a MutableIntState so the tab row can both read and change it.
    val selectedTab = remember { mutableIntStateOf(0) }
    // Both the scaffold content and the top bar get zero window insets, so neither adds system-bar
    // padding; innerPadding then only reserves space for the top bar itself.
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
                        // The back arrow is the auto-mirrored variant, so it points the right way
                        // in both left-to-right and right-to-left layouts.
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "Volver al panel"
                        )
                    }
                },
                actions = {
                    if (isAdmin) {
                        // The refresh action appears only for admins and is disabled while isBusy
                        // is true. It calls the same onRefreshAdmin as the retry button on the
                        // error banner.
                        IconButton(
                            onClick = onRefreshAdmin,
                            modifier = Modifier.testTag("admin_refresh_button"),
                            enabled = !isBusy
                        ) {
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
            innerPadding = innerPadding
        )
    }
}

/**
 * Either shows the locked notice or the tab row, the optional sync-error banner and the content of
 * the selected tab. Every parameter except innerPadding and context is passed through unchanged
 * from AdminSalesScreen or to one of the tab composables.
 */
@Composable
internal fun AdminSalesContent(
    isAdmin: Boolean,
    paymentRequests: List<PaymentRequestRecord>,
    supportTickets: List<SupportTicketRecord>,
    onBack: () -> Unit,
    adminLoadError: String?,
    selectedTab: MutableIntState,
    userDirectory: List<UserDirectoryEntry>,
    activationCodes: List<ActivationCodeRecord>,
    isBusy: Boolean,
    onRefreshAdmin: () -> Unit,
    selectedUserMessages: List<DirectMessageRecord>,
    onApprovePayment: (PaymentRequestRecord, String) -> Unit,
    onRejectPayment: (String, String) -> Unit,
    onDirectActivateUser: (String, String, String, PlanTier, BillingCycle, Int) -> Unit,
    onSuspendUser: (String, String, String, String) -> Unit,
    onLoadUserMessages: (String) -> Unit,
    onSendDirectMessage: (String, String, String, String, () -> Unit) -> Unit,
    context: Context,
    onFeedback: (String) -> Unit,
    salesConfig: SalesConfig,
    lastGeneratedCode: String?,
    onCreateActivationCode: (PlanTier, BillingCycle, Int?, String, String, Long, String) -> Unit,
    onDeleteUnusedCode: (String) -> Unit,
    onReplyTicket: (String, SupportTicketStatus, String) -> Unit,
    configSaveCount: Int,
    onSaveSalesConfig: (SalesConfig) -> Unit,
    innerPadding: PaddingValues
) {
    // Non-admins get only the locked notice and a back button. None of the sales data passed in is
    // shown to them.
    if (!isAdmin) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(24.dp),
            contentAlignment = Alignment.Center
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                Icon(Icons.Default.Lock, contentDescription = null, modifier = Modifier.size(48.dp), tint = roseError)
                Text("دسترسی غیرمجاز", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
                Text("پنل مدیریت فروش و پشتیبانی فقط برای ایمیل مدیریت تاییدشده در دسترس است.", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                Button(onClick = onBack) { Text("بازگشت") }
            }
        }
        // Returning here keeps the tab row, the counts and every tab out of the composition when
        // isAdmin is false.
        return
    }

    // Counts only PENDING requests, whatever the switch in the payments tab shows. For example, 2
    // pending, 5 approved and 1 rejected give 2 in the first tab's label.
    val pendingCount = paymentRequests.count { it.statusEnum == PaymentRequestStatus.PENDING }
    // OPEN and IN_PROGRESS together make the open count. This is the same pair the open-only
    // checkbox of the tickets tab filters on, so the label matches that list's default view.
    val openTicketCount = supportTickets.count { it.statusEnum == SupportTicketStatus.OPEN || it.statusEnum == SupportTicketStatus.IN_PROGRESS }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 1. Tabbed Menu Navigation
        ScrollableTabRow(
            selectedTabIndex = selectedTab.intValue,
            edgePadding = 12.dp
        ) {
            // Each tab only writes its index into selectedTab; the when block further down maps
            // the index to the content.
            Tab(
                selected = selectedTab.intValue == 0,
                onClick = { selectedTab.intValue = 0 },
                text = { Text("واریزها ($pendingCount) و کاربران (${userDirectory.size})") },
                modifier = Modifier.testTag("admin_tab_payments")
            )
            // The number in the label is the size of the whole activation code list passed in, not
            // of any filtered view.
            Tab(
                selected = selectedTab.intValue == 1,
                onClick = { selectedTab.intValue = 1 },
                text = { Text("کدهای فعال‌سازی (${activationCodes.size})") },
                modifier = Modifier.testTag("admin_tab_codes")
            )
            Tab(
                selected = selectedTab.intValue == 2,
                onClick = { selectedTab.intValue = 2 },
                text = { Text("تیکت‌ها ($openTicketCount باز)") },
                modifier = Modifier.testTag("admin_tab_tickets")
            )
            Tab(
                selected = selectedTab.intValue == 3,
                onClick = { selectedTab.intValue = 3 },
                text = { Text("قیمت‌ها و ولت") },
                modifier = Modifier.testTag("admin_tab_config")
            )
        }

        // The banner shows only when adminLoadError is neither null nor blank. It sits between the
        // tab row and the content, so it stays visible on every tab.
        if (!adminLoadError.isNullOrBlank()) {
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp)
                    .testTag("admin_sync_error_banner"),
                shape = MaterialTheme.shapes.medium,
                color = roseError.copy(alpha = 0.12f),
                border = BorderStroke(1.dp, roseError.copy(alpha = 0.55f))
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "خطا در همگام‌سازی اطلاعات مدیریت: $adminLoadError",
                        modifier = Modifier.weight(1f),
                        color = roseError,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.labelMedium
                    )
                    // The retry button calls the same refresh as the top bar and is disabled while
                    // busy. It is 48dp high so it keeps a usable touch target.
                    OutlinedButton(
                        onClick = onRefreshAdmin,
                        modifier = Modifier
                            .height(48.dp)
                            .testTag("admin_retry_sync_button"),
                        enabled = !isBusy,
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = roseError)
                    ) {
                        Text("تلاش دوباره")
                    }
                }
            }
        }

        // 2. Tab Content Display
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
            // Every index other than 0, 1 and 2 falls to the settings tab. Because each branch is
            // its own part of the composition, switching tabs discards the state remembered inside
            // the tab that was left, so form drafts and filters there start over when it is opened
            // again.
            when (selectedTab.intValue) {
                0 -> {
                    // onCopyEmail wraps the clipboard copy and the feedback message, so the users
                    // list only hands over the e-mail text.
                    AdminPaymentsAndUsersTab(
                        paymentRequests = paymentRequests,
                        userDirectory = userDirectory,
                        selectedUserMessages = selectedUserMessages,
                        isBusy = isBusy,
                        onApprove = onApprovePayment,
                        onReject = onRejectPayment,
                        onDirectActivate = onDirectActivateUser,
                        onSuspendUser = onSuspendUser,
                        onLoadUserMessages = onLoadUserMessages,
                        onSendDirectMessage = onSendDirectMessage,
                        onCopyEmail = { email ->
                            copyTextToClipboard(context, "ایمیل کاربر کلافین", email)
                            onFeedback("ایمیل $email کپی شد.")
                        }
                    )
                }
                1 -> {
                    // Copying goes straight to the clipboard. Sharing builds a plain-text message
                    // around the code and opens the system share chooser.
                    AdminCodesTab(
                        salesConfig = salesConfig,
                        activationCodes = activationCodes,
                        lastGeneratedCode = lastGeneratedCode,
                        isBusy = isBusy,
                        onCreateActivationCode = onCreateActivationCode,
                        onDeleteUnusedCode = onDeleteUnusedCode,
                        onCopyCode = { code ->
                            copyTextToClipboard(context, "کد کلافین", code)
                            onFeedback("کد $code کپی شد.")
                        },
                        onSendCodeViaTelegram = { code ->
                            val message = "کد فعال‌سازی اشتراک کلافین شما:\n$code\nدر برنامه وارد بخش «خرید و اشتراک > فعال‌سازی با کد» شوید و کد را وارد کنید."
                            val intent = Intent(Intent.ACTION_SEND).apply {
                                // A plain-text MIME type lets any app that accepts shared text
                                // appear in the chooser.
                                type = "text/plain"
                                putExtra(Intent.EXTRA_TEXT, message)
                            }
                            try {
                                // The chooser is started from the captured context. Any exception
                                // from startActivity lands in the catch block below.
                                context.startActivity(Intent.createChooser(intent, "ارسال کد فعال‌سازی"))
                            } catch (e: Exception) {
                                // If the chooser cannot start, the full message, not only the
                                // code, goes to the clipboard, so the admin can still paste it by
                                // hand.
                                copyTextToClipboard(context, "کد کلافین", message)
                                onFeedback("متن پیام کپی شد.")
                            }
                        }
                    )
                }
                2 -> {
                    // The tickets tab gets the full ticket list and does its own open-only
                    // filtering.
                    AdminTicketsTab(
                        tickets = supportTickets,
                        isBusy = isBusy,
                        onReply = onReplyTicket
                    )
                }
                else -> AdminSalesSettingsTab(
                    salesConfig = salesConfig,
                    configSaveCount = configSaveCount,
                    isBusy = isBusy,
                    onReloadFromServer = onRefreshAdmin,
                    onSave = onSaveSalesConfig
                )
            }
        }
    }
}

/**
 * Owns all state of the payments and users tab and passes the state objects down. The suspend and
 * message dialogs open when UserAdminCard writes a user into suspendTargetUser or
 * messageTargetUser. DirectActivationCard and each UserAdminCard share directTier and directCycle,
 * so a choice made in one is seen by the others. Derived lists are remembered and recomputed only
 * when their keys change.
 */
@Composable
private fun AdminPaymentsAndUsersTab(
    paymentRequests: List<PaymentRequestRecord>,
    userDirectory: List<UserDirectoryEntry>,
    selectedUserMessages: List<DirectMessageRecord>,
    isBusy: Boolean,
    onApprove: (PaymentRequestRecord, String) -> Unit,
    onReject: (String, String) -> Unit,
    onDirectActivate: (String, String, String, PlanTier, BillingCycle, Int) -> Unit,
    onSuspendUser: (targetUserId: String, email: String, displayName: String, reason: String) -> Unit,
    onLoadUserMessages: (String) -> Unit,
    onSendDirectMessage: (targetUserId: String, email: String, title: String, body: String, onSent: () -> Unit) -> Unit,
    onCopyEmail: (String) -> Unit,
) {
    // The request list starts filtered to pending requests; switching it off shows the full
    // history.
    val showPendingOnly = remember { mutableStateOf(true) }
    val userSearchQuery = remember { mutableStateOf("") }
    // The user filter starts at ALL, so the whole directory shows until a chip is chosen.
    val userFilter = remember { mutableStateOf(AdminUserFilter.ALL) }
    // The plan and cycle of direct activation start at PRO for twelve months. These two states are
    // read both by the top activation card and by every user row.
    val directTier = remember { mutableStateOf(PlanTier.PRO) }
    val directCycle = remember { mutableStateOf(BillingCycle.M12) }
    // Non-null opens the suspend dialog for that entry; writing null closes it again.
    val suspendTargetUser = remember { mutableStateOf<UserDirectoryEntry?>(null) }
    // The suspend reason is kept outside the dialog, so dismissing the dialog without confirming
    // leaves the typed reason for the next user suspended.
    val suspendReason = remember { mutableStateOf("") }
    // Non-null opens the direct-message dialog for that entry; the send callback writes null once
    // the message is sent.
    val messageTargetUser = remember { mutableStateOf<UserDirectoryEntry?>(null) }
    // The default title. sendDirectMessage restores this same text after a successful send, so
    // both places must change together.
    val messageTitle = remember { mutableStateOf("پیام از مدیریت کلافین") }
    val messageBody = remember { mutableStateOf("") }

    // The dialog exists only while a suspend target is set; tapping outside or cancel writes null
    // and closes it.
    suspendTargetUser.value?.let { entry ->
        AlertDialog(
            onDismissRequest = { suspendTargetUser.value = null },
            icon = { Icon(imageVector = Icons.Default.Warning, contentDescription = null) },
            title = { Text(adminSuspendActionLabel()) },
            text = {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // The account line uses the e-mail, or the user id when the e-mail is blank.
                    Text(
                        text = "حساب: ${entry.email.ifBlank { entry.userId }}\n" +
                            "این حساب به حالت فقط\u200cخواندن درمی\u200cآید و دلیل زیر به کاربر نمایش داده می\u200cشود:",
                        style = MaterialTheme.typography.bodySmall,
                    )
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        // Tapping a preset replaces the whole reason with its text. A chip shows
                        // as selected only while the reason equals it exactly, so any edit in the
                        // field below deselects it.
                        for (preset in listOf(
                            "عدم تطابق یا برگشت فیش واریزی",
                            "استفاده هم\u200cزمان بیش از حد مجاز",
                            "لغو اشتراک به درخواست کاربر",
                        )) {
                            FilterChip(
                                selected = suspendReason.value == preset,
                                onClick = { suspendReason.value = preset },
                                label = {
                                    Text(text = preset, style = MaterialTheme.typography.labelSmall)
                                },
                                modifier = Modifier.fillMaxWidth(),
                            )
                        }
                    }
                    // A free-text reason of two to four lines. The confirm button stays disabled
                    // until the trimmed reason has at least 3 characters.
                    OutlinedTextField(
                        value = suspendReason.value,
                        onValueChange = { suspendReason.value = it },
                        label = { Text(text = adminSuspendReasonLabel()) },
                        placeholder = { Text(text = adminSuspendReasonPlaceholder()) },
                        singleLine = false,
                        minLines = 2,
                        maxLines = 4,
                        modifier = Modifier
                            .fillMaxWidth()
                            .testTag("admin_suspend_reason_input"),
                    )
                }
            },
            confirmButton = {
                SuspendConfirmButton(
                    isBusy = isBusy,
                    onSuspendUser = onSuspendUser,
                    target = entry,
                    suspendReason = suspendReason,
                    suspendTargetUser = suspendTargetUser,
                )
            },
            dismissButton = {
                TextButton(onClick = { suspendTargetUser.value = null }) {
                    Text(text = adminSuspendCancelLabel())
                }
            },
            modifier = Modifier
                .padding(16.dp)
                .widthIn(max = 520.dp)
                .testTag("admin_suspend_dialog"),
            properties = DialogProperties(usePlatformDefaultWidth = false),
        )
    }

    // The message dialog's body shows the selected user's earlier messages from
    // selectedUserMessages, which the parent fills through onLoadUserMessages.
    messageTargetUser.value?.let { entry ->
        AlertDialog(
            onDismissRequest = { messageTargetUser.value = null },
            icon = { Icon(imageVector = Icons.Default.Email, contentDescription = null) },
            title = { Text(adminDirectMessageActionLabel()) },
            text = {
                DirectMessageFields(
                    target = entry,
                    selectedUserDirectMessages = selectedUserMessages,
                    directMessageTitle = messageTitle,
                    directMessageBody = messageBody,
                )
            },
            confirmButton = {
                SendDirectMessageButton(
                    isBusy = isBusy,
                    onSendDirectMessage = onSendDirectMessage,
                    target = entry,
                    messageBody = messageBody,
                    messageTitle = messageTitle,
                    messageTargetUser = messageTargetUser,
                )
            },
            dismissButton = {
                TextButton(onClick = { messageTargetUser.value = null }) {
                    Text(text = adminMessageCancelLabel())
                }
            },
            modifier = Modifier
                .padding(16.dp)
                .widthIn(max = 560.dp)
                .testTag("admin_direct_message_dialog"),
            properties = DialogProperties(usePlatformDefaultWidth = false),
        )
    }

    // Read on every recomposition, but the remembered stats and filter below keep the nowMs of the
    // run that computed them until one of their keys changes.
    val nowMs = System.currentTimeMillis()
    // Recomputed only when the request list or the switch changes. With the switch on, only
    // PENDING requests remain.
    val shownRequests = remember(paymentRequests, showPendingOnly.value) {
        if (showPendingOnly.value) {
            paymentRequests.filter { it.statusEnum == PaymentRequestStatus.PENDING }
        } else {
            paymentRequests
        }
    }
    // The ids of users with at least one APPROVED request. The stats, the filters, the user rows
    // and the direct-activation hint all use it.
    val paidUserIds = remember(paymentRequests) {
        paymentRequests
            .filter { it.statusEnum == PaymentRequestStatus.APPROVED }
            .map { it.userId }
            .toSet()
    }
    // Counts: no payment, paid/active, expired, suspended.
    val userStats = remember(userDirectory, paidUserIds) {
        // The four counters are filled in one pass over the directory, each entry adding to
        // exactly one of them.
        var noPayment = 0
        var paidActive = 0
        var expiredUsers = 0
        var suspendedUsers = 0
        for (entry in userDirectory) {
            val expired = isUserExpired(nowMs, entry)
            // Order matters: suspension wins over expiry, and expiry wins over plan. For example,
            // a suspended PRO user with a past expiry counts once, as suspended, because
            // isUserExpired is false for suspended entries. A TRIAL user without an approved
            // request counts as no payment; a live TECH or PRO user counts as paid and active; any
            // other case, such as a TRIAL user who does have an approved request, falls to no
            // payment.
            when {
                entry.isSuspended -> suspendedUsers++
                expired -> expiredUsers++
                entry.tierEnum == PlanTier.TRIAL && entry.userId !in paidUserIds -> noPayment++
                entry.tierEnum == PlanTier.TECH || entry.tierEnum == PlanTier.PRO -> paidActive++
                else -> noPayment++
            }
        }
        // The order of the list is what UserStatsRow reads by index: no payment, paid and active,
        // expired, suspended.
        listOf(noPayment, paidActive, expiredUsers, suspendedUsers)
    }
    // Recomputed when the query, the filter, the directory or the paid set changes.
    val filteredUsers = remember(
        userSearchQuery.value,
        userFilter.value,
        userDirectory,
        paidUserIds,
    ) {
        // The query is trimmed here, and the search field already lowercases what is typed, so
        // leading or trailing spaces never stop a match.
        val query = userSearchQuery.value.trim()
        val filter = userFilter.value
        userDirectory.filter { entry ->
            val tierOk = when (filter) {
                AdminUserFilter.ALL -> true
                // Not suspended, not expired, on TRIAL, and no approved request: the same test as
                // the stats' third branch.
                AdminUserFilter.TRIAL_NO_PAYMENT ->
                    !entry.isSuspended &&
                        !isUserExpired(nowMs, entry) &&
                        entry.tierEnum == PlanTier.TRIAL &&
                        entry.userId !in paidUserIds
                // Not suspended, not expired, and on TECH or PRO, whether or not an approved
                // request exists.
                AdminUserFilter.PAID_ACTIVE ->
                    !entry.isSuspended &&
                        !isUserExpired(nowMs, entry) &&
                        (entry.tierEnum == PlanTier.TECH || entry.tierEnum == PlanTier.PRO)
                // isUserExpired returns false for suspended entries, so the EXPIRED and SUSPENDED
                // filters never show the same user.
                AdminUserFilter.EXPIRED -> isUserExpired(nowMs, entry)
                AdminUserFilter.SUSPENDED -> entry.isSuspended
            }
            // A blank query matches everyone. Otherwise a case-insensitive substring of the
            // e-mail, the display name or the user id is enough; for example "ali" matches an
            // e-mail that starts with "Ali".
            val searchOk = query.isBlank() ||
                entry.email.contains(query, ignoreCase = true) ||
                entry.displayName.contains(query, ignoreCase = true) ||
                entry.userId.contains(query, ignoreCase = true)
            // A user is listed only when both the filter and the search accept it.
            tierOk && searchOk
        }
    }
    // Number of accounts per normalized e-mail, used to flag duplicates.
    val emailCounts = remember(userDirectory) {
        userDirectory
            .map { it.email.trim().lowercase(Locale.ROOT) }
            .filter { it.isNotBlank() }
            .groupingBy { it }
            .eachCount()
    }

    // The list is capped at 840dp wide so rows stay readable on tablets; its parent box centres it
    // at the top.
    LazyColumn(
        modifier = Modifier
            .widthIn(max = 840.dp)
            .fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The direct activation card always sits at the top, above the request list.
        item {
            DirectActivationCard(
                isBusy = isBusy,
                onDirectActivate = onDirectActivate,
                paidUserIds = paidUserIds,
                directTier = directTier,
                directCycle = directCycle,
            )
        }

        // The header row of the requests section, with the switch that changes showPendingOnly.
        item {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "درخواست‌های پرداخت",
                    style = MaterialTheme.typography.titleMedium,
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(text = "فقط در انتظار", style = MaterialTheme.typography.labelMedium)
                    Spacer(modifier = Modifier.size(4.dp))
                    Switch(
                        checked = showPendingOnly.value,
                        onCheckedChange = { showPendingOnly.value = it },
                        modifier = Modifier.testTag("admin_filter_pending_only"),
                    )
                }
            }
        }

        // With pending-only on and requests present, the empty message tells the admin to turn the
        // switch off; with no requests at all, it says none have been filed yet.
        if (shownRequests.isEmpty()) {
            item {
                Card(modifier = Modifier.fillMaxWidth()) {
                    Text(
                        text = if (showPendingOnly.value && paymentRequests.isNotEmpty()) {
                            "درخواست در انتظاری وجود ندارد؛ برای دیدن تاریخچه سوئیچ مقابل «فقط در انتظار» را خاموش کنید."
                        } else {
                            "هنوز درخواستی از کاربران ثبت نشده است."
                        },
                        modifier = Modifier.padding(16.dp).fillMaxWidth(),
                        style = MaterialTheme.typography.bodySmall,
                        textAlign = TextAlign.Center,
                    )
                }
            }
        } else {
            // Requests are listed without a key, so Compose tracks them by position; each card
            // remembers its note by request id instead.
            items(shownRequests) { request ->
                PaymentRequestAdminCard(
                    request = request,
                    isBusy = isBusy,
                    onApprove = onApprove,
                    onReject = onReject,
                )
            }
        }

        // Stats come before the directory header and do not follow the search or the filter.
        item {
            UserStatsRow(userStats = userStats)
        }

        item {
            // The header card writes the query and the filter that filteredUsers reads.
            UserDirectoryHeaderCard(
                isBusy = isBusy,
                userSearchQuery = userSearchQuery,
                userFilter = userFilter,
            )
        }

        // With an empty directory the message says no accounts exist; otherwise it says the filter
        // or search matched nothing.
        if (filteredUsers.isEmpty()) {
            item {
                Card(modifier = Modifier.fillMaxWidth()) {
                    Text(
                        text = if (userDirectory.isEmpty()) {
                            "هنوز کاربری در اکانت‌ها ثبت نشده است."
                        } else {
                            "هیچ کاربری با این فیلتر یا جستجو یافت نشد."
                        },
                        modifier = Modifier.padding(16.dp).fillMaxWidth(),
                        style = MaterialTheme.typography.bodySmall,
                        textAlign = TextAlign.Center,
                    )
                }
            }
        } else {
            // User ids serve as item keys, so each id must be unique within the directory list; a
            // repeated key makes LazyColumn fail.
            items(filteredUsers, key = { it.userId }) { entry ->
                UserAdminCard(
                    entry = entry,
                    nowMs = nowMs,
                    isBusy = isBusy,
                    hasPaidActivation = entry.userId in paidUserIds,
                    // The row flags a shared e-mail from these counts, keyed the same way.
                    emailCounts = emailCounts,
                    onDirectActivate = onDirectActivate,
                    onLoadMessages = onLoadUserMessages,
                    onCopyEmail = onCopyEmail,
                    directTier = directTier,
                    directCycle = directCycle,
                    messageTargetUser = messageTargetUser,
                    messageTitle = messageTitle,
                    messageBody = messageBody,
                    suspendReason = suspendReason,
                    suspendTargetUser = suspendTargetUser,
                )
            }
        }
    }
}

/**
 * The form for activating an account by hand. Typed text lives here; the chosen plan and cycle
 * come from the shared states, so picking them here also changes what the user rows use.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun DirectActivationCard(
    isBusy: Boolean,
    onDirectActivate: (String, String, String, PlanTier, BillingCycle, Int) -> Unit,
    paidUserIds: Set<String>,
    directTier: MutableState<PlanTier>,
    directCycle: MutableState<BillingCycle>,
) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(text = "فعال‌سازی مستقیم (کاربران بدون اجرای جهان‌نما)", style = MaterialTheme.typography.titleMedium)
            Text(text = "ایمیل کاربر", style = MaterialTheme.typography.labelLarge)
            // The account field accepts either an e-mail or an id; DirectActivationAction tells
            // them apart by the '@' sign.
            var directUserId by remember { mutableStateOf("") }
            OutlinedTextField(
                value = directUserId,
                onValueChange = { directUserId = it },
                modifier = Modifier.fillMaxWidth().testTag("admin_direct_user_id"),
                singleLine = true,
            )
            Text(text = "کارت فعال‌سازی (اختیاری)", style = MaterialTheme.typography.labelSmall)
            // An optional second field, sent as the third argument of onDirectActivate after
            // trimming.
            var directCard by remember { mutableStateOf("") }
            OutlinedTextField(
                value = directCard,
                onValueChange = { directCard = it },
                modifier = Modifier.fillMaxWidth().testTag("admin_direct_card"),
                singleLine = true,
            )

            // The plan row comes first because choosing a plan can reset the cycle the row below
            // shows.
            DirectActivationTierRow(
                directTier = directTier,
                directCycle = directCycle,
            )
            DirectActivationCycleRow(directCycle = directCycle)

            FlowRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The button and its paid-user hint wrap inside a FlowRow, so on narrow screens
                // the hint moves to its own line.
                DirectActivationAction(
                    isBusy = isBusy,
                    onDirectActivate = onDirectActivate,
                    paidUserIds = paidUserIds,
                    directTier = directTier,
                    directCycle = directCycle,
                    directUserId = directUserId,
                    directCard = directCard,
                )
            }
        }
    }
}

/**
 * Shows the four counters built in AdminPaymentsAndUsersTab. The list must hold at least four
 * numbers in that order, or indexing throws.
 */
@Composable
private fun UserStatsRow(userStats: List<Int>) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
        ) {
            // Index 0 no payment, 1 paid and active, 2 expired, 3 suspended; the labels below
            // follow the same order.
            val s0 = userStats[0]
            val s1 = userStats[1]
            val s2 = userStats[2]
            val s3 = userStats[3]
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(text = "$s0", style = MaterialTheme.typography.titleMedium)
                Text(text = "بدون پرداخت", style = MaterialTheme.typography.labelSmall)
            }
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(text = "$s1", style = MaterialTheme.typography.titleMedium)
                Text(text = "پرداختی/فعال", style = MaterialTheme.typography.labelSmall)
            }
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(text = "$s2", style = MaterialTheme.typography.titleMedium)
                Text(text = "منقضی/پایان حساب", style = MaterialTheme.typography.labelSmall)
            }
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(text = "$s3", style = MaterialTheme.typography.titleMedium)
                Text(text = "معلق", style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}

/**
 * The search field and filter chips of the user directory; both write straight into the states
 * that filteredUsers is keyed on.
 */
@Composable
private fun UserDirectoryHeaderCard(
    isBusy: Boolean,
    userSearchQuery: MutableState<String>,
    userFilter: MutableState<AdminUserFilter>,
) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                text = "تب praˌ حساب کاربری (انتخاب فیلتر/جستجوی را)",
                style = MaterialTheme.typography.titleSmall,
            )
            // Input is stored lowercased, so the field also shows it lowercased. Matching is
            // already case-insensitive, so this only changes what is displayed.
            OutlinedTextField(
                value = userSearchQuery.value,
                onValueChange = { userSearchQuery.value = it.lowercase() },
                modifier = Modifier.fillMaxWidth().testTag("admin_user_search"),
                singleLine = true,
            )
            // The filter value is read here and passed as a plain value, so the chips recompose
            // when the filter changes.
            val filter0 = userFilter.value
            UserFilterFlowRow(filter = filter0, userFilter = userFilter)
        }
    }
}

/**
 * One chip per AdminUserFilter value; exactly one is selected, the one equal to the current
 * filter.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun UserFilterFlowRow(
    filter: AdminUserFilter,
    userFilter: MutableState<AdminUserFilter>,
) {
    FlowRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Each chip sets the filter outright, so tapping the selected chip again changes nothing.
        FilterChip(selected = filter == AdminUserFilter.ALL, onClick = { userFilter.value = AdminUserFilter.ALL }, label = { Text("همه") })
        FilterChip(selected = filter == AdminUserFilter.TRIAL_NO_PAYMENT, onClick = { userFilter.value = AdminUserFilter.TRIAL_NO_PAYMENT }, label = { Text("بدون پرداخت") })
        FilterChip(selected = filter == AdminUserFilter.PAID_ACTIVE, onClick = { userFilter.value = AdminUserFilter.PAID_ACTIVE }, label = { Text("پرداختی/فعال") })
        FilterChip(selected = filter == AdminUserFilter.EXPIRED, onClick = { userFilter.value = AdminUserFilter.EXPIRED }, label = { Text("منقضی") })
        FilterChip(selected = filter == AdminUserFilter.SUSPENDED, onClick = { userFilter.value = AdminUserFilter.SUSPENDED }, label = { Text("معلق") })
    }
}

private fun readShowPendingOnly(showPendingOnly: MutableState<Boolean>): Boolean {
    return showPendingOnly.value
}

private fun writeShowPendingOnly(showPendingOnly: MutableState<Boolean>, value: Boolean) {
    showPendingOnly.value = value
}

private fun readUserSearchQuery(userSearchQuery: MutableState<String>): String {
    return userSearchQuery.value
}

private fun writeUserSearchQuery(userSearchQuery: MutableState<String>, value: String) {
    userSearchQuery.value = value
}

private fun readUserFilter(userFilter: MutableState<AdminUserFilter>): AdminUserFilter {
    return userFilter.value
}

private fun writeUserFilter(userFilter: MutableState<AdminUserFilter>, filter: AdminUserFilter) {
    userFilter.value = filter
}

private fun readDirectTier(directTier: MutableState<PlanTier>): PlanTier {
    return directTier.value
}

private fun writeDirectTier(directTier: MutableState<PlanTier>, tier: PlanTier) {
    directTier.value = tier
}

private fun readDirectCycle(directCycle: MutableState<BillingCycle>): BillingCycle {
    return directCycle.value
}

private fun writeDirectCycle(directCycle: MutableState<BillingCycle>, cycle: BillingCycle) {
    directCycle.value = cycle
}

private fun readSuspendTargetUser(suspendTargetUser: MutableState<UserDirectoryEntry?>): UserDirectoryEntry? {
    return suspendTargetUser.value
}

private fun writeSuspendTargetUser(suspendTargetUser: MutableState<UserDirectoryEntry?>, entry: UserDirectoryEntry?) {
    suspendTargetUser.value = entry
}

private fun readSuspendReason(suspendReason: MutableState<String>): String {
    return suspendReason.value
}

private fun writeSuspendReason(suspendReason: MutableState<String>, value: String) {
    suspendReason.value = value
}

private fun readMessageTargetUser(messageTargetUser: MutableState<UserDirectoryEntry?>): UserDirectoryEntry? {
    return messageTargetUser.value
}

private fun setMessageTargetUser(messageTargetUser: MutableState<UserDirectoryEntry?>, entry: UserDirectoryEntry?) {
    messageTargetUser.value = entry
}

private fun getMessageTitle(messageTitle: MutableState<String>): String {
    return messageTitle.value
}

private fun setMessageTitle(messageTitle: MutableState<String>, value: String) {
    messageTitle.value = value
}

private fun getMessageBody(messageBody: MutableState<String>): String {
    return messageBody.value
}

private fun setMessageBody(messageBody: MutableState<String>, value: String) {
    messageBody.value = value
}

private fun setSuspendReasonPreset(preset: String, suspendReason: MutableState<String>) {
    writeSuspendReason(suspendReason, preset)
}

@Composable
private fun SuspendConfirmButton(
    isBusy: Boolean,
    onSuspendUser: (String, String, String, String) -> Unit,
    target: UserDirectoryEntry,
    suspendReason: MutableState<String>,
    suspendTargetUser: MutableState<UserDirectoryEntry?>
) {
    // The button is enabled only when not busy and the trimmed reason has at least 3 characters;
    // for example "ab " trims to two characters and keeps it disabled.
    Button(
        onClick = { confirmSuspend(onSuspendUser, target, suspendReason, suspendTargetUser) },
        enabled = !isBusy && readSuspendReason(suspendReason).trim().length >= 3,
        colors = ButtonDefaults.buttonColors(containerColor = RoseError),
        modifier = Modifier
            .height(48.dp)
            .testTag("admin_suspend_confirm_button"),
    ) {
        Text("Suspend")
    }
}

/**
 * Sends the suspension and then closes the dialog. It checks the reason length again, so a click
 * that arrives after the reason was shortened does nothing.
 */
private fun confirmSuspend(
    onSuspendUser: (String, String, String, String) -> Unit,
    target: UserDirectoryEntry,
    suspendReason: MutableState<String>,
    suspendTargetUser: MutableState<UserDirectoryEntry?>
) {
    // The reason is trimmed before the check and before sending, so the user sees it without outer
    // spaces.
    val clean = readSuspendReason(suspendReason).trim()
    if (clean.length >= 3) {
        // Arguments go in the order user id, e-mail, display name, reason.
        onSuspendUser(target.userId, target.email, target.displayName, clean)
        // Clearing the target closes the dialog, and the reason is reset so the next suspension
        // starts empty. Both run right after the callback returns, whether or not the suspension
        // later succeeds.
        writeSuspendTargetUser(suspendTargetUser, null)
        writeSuspendReason(suspendReason, "")
    }
}

// Body of the payments and users tab: the recipient summary, the quick-message chips,
// the two message fields, and the recently sent direct messages for the selected user.
@Composable
private fun DirectMessageFields(
    target: UserDirectoryEntry,
    selectedUserDirectMessages: List<DirectMessageRecord>,
    directMessageTitle: MutableState<String>,
    directMessageBody: MutableState<String>
) {
    // The column scrolls on its own because the presets, the two fields and up to five earlier
    // messages can be taller than the dialog.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // The recipient line falls back to a generic name when the display name is blank and to
        // the user id when the e-mail is blank.
        Text(
            text = "گیرنده: ${target.displayName.ifBlank { "کاربر کلافین" }} (${target.email.ifBlank { target.userId }})\nاین پیام به‌محض باز کردن برنامه و در اعلان سیستم به کاربر نمایش داده می‌شود.",
            style = androidx.compose.material3.MaterialTheme.typography.bodySmall
        )
        // Each preset is a title and body pair; tapping one replaces both fields at once.
        val quickMessagePresets = listOf(
            "یادآوری تمدید اشتراک" to "سلام، مهلت دوره فعلی شما رو به اتمام است. برای جلوگیری از محدود شدن ثبت پرونده و فاکتور می‌توانید از بخش «اشتراک» تمدید کنید.",
            "خوش‌آمدگویی و راهنما" to "سلام! به کلافین خوش آمدید. در صورت نیاز به راهنمایی یا فعال‌سازی اشتراک می‌توانید از بخش پشتیبانی با ما در ارتباط باشید.",
            "اطلاع‌رسانی واریز / پشتیبانی" to "سلام، وضعیت درخواست شما بررسی شد. لطفاً بخش اشتراک یا پشتیبانی برنامه را چک کنید."
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top
        ) {
            // A preset chip shows as selected only while both the title and the body equal its
            // pair exactly, so editing either field deselects it.
            quickMessagePresets.forEach { (presetTitle, presetBody) ->
                FilterChip(
                    selected = directMessageTitle.value == presetTitle && directMessageBody.value == presetBody,
                    onClick = {
                        directMessageTitle.value = presetTitle
                        directMessageBody.value = presetBody
                    },
                    label = { Text(presetTitle, style = androidx.compose.material3.MaterialTheme.typography.labelSmall) }
                )
            }
        }

        // The title has no length check; only the body gates the send button.
        OutlinedTextField(
            value = directMessageTitle.value,
            onValueChange = {
                directMessageTitle.value = it
            },
            label = { Text("عنوان پیام") },
            singleLine = true,
            modifier = Modifier
                .fillMaxWidth()
                .testTag("admin_direct_message_title_input")
        )

        // The body field grows from three to six lines; the send button needs at least 2 non-space
        // characters here.
        OutlinedTextField(
            value = directMessageBody.value,
            onValueChange = {
                directMessageBody.value = it
            },
            label = { Text("متن پیام") },
            placeholder = { Text("مثلاً: «روز بارش است، لطفاً کد ترافیکی خود را در صفحه رسمی سایت %کروک کنید.»") },
            maxLines = 6,
            minLines = 3,
            modifier = Modifier
                .fillMaxWidth()
                .testTag("admin_direct_message_body_input")
        )

        // Earlier messages appear only when the parent has loaded some for this user.
        if (selectedUserDirectMessages.isNotEmpty()) {
            HorizontalDivider()
            // The heading counts every loaded message, shown in Persian digits, while the list
            // below shows at most five.
            Text(
                "پیام‌های ارسال‌شده قبلی (${PersianDateUtil.toPersianDigits(selectedUserDirectMessages.size.toString())}):",
                fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
                style = androidx.compose.material3.MaterialTheme.typography.labelMedium
            )
            // Only the first five messages appear, in the order the list comes in. A message
            // without createdAt shows a fixed fallback text instead of a date.
            selectedUserDirectMessages.take(5).forEach { dm ->
                val dmCreated = dm.createdAt?.toDate()?.let { PersianDateUtil.formatShamsiDate(it) } ?: "اکنون"
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = MaterialTheme.shapes.small,
                    color = androidx.compose.material3.MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f)
                ) {
                    Column(
                        modifier = Modifier.padding(8.dp),
                        verticalArrangement = Arrangement.spacedBy(2.dp)
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(dm.title, fontWeight = androidx.compose.ui.text.font.FontWeight.Bold, style = androidx.compose.material3.MaterialTheme.typography.labelMedium)
                            // Read messages are marked in green and unread ones in amber, each
                            // with the same date text.
                            Text(
                                text = if (dm.readByUser) "خوانده شد • $dmCreated" else "در انتظار مشاهده • $dmCreated",
                                color = if (dm.readByUser) emeraldSuccess else amberWarning,
                                style = androidx.compose.material3.MaterialTheme.typography.labelSmall
                            )
                        }
                        Text(dm.body, color = androidx.compose.material3.MaterialTheme.colorScheme.onSurfaceVariant, style = androidx.compose.material3.MaterialTheme.typography.labelSmall)
                    }
                }
            }
        }
    }
}

// Helpers for sending a direct message from the admin payments and users tab, and the
// check for whether a user's expiry time has passed.
private fun applyPresetMessage(
    presetTitle: String,
    presetBody: String,
    messageTitle: MutableState<String>,
    messageBody: MutableState<String>
) {
    setMessageTitle(messageTitle, presetTitle)
    setMessageBody(messageBody, presetBody)
}

private fun sendDirectMessage(
    onSendDirectMessage: (String, String, String, String, () -> Unit) -> Unit,
    target: UserDirectoryEntry,
    messageTitle: MutableState<String>,
    messageBody: MutableState<String>,
    messageTargetUser: MutableState<UserDirectoryEntry?>
) {
    // Title and body are read at click time, untrimmed. The reset runs inside the callback, so the
    // dialog stays open with its text until onSendDirectMessage invokes the callback.
    onSendDirectMessage(
        target.userId,
        target.email,
        getMessageTitle(messageTitle),
        getMessageBody(messageBody)
    ) {
        // Once sent, clear the target and reset the message fields.
        setMessageTargetUser(messageTargetUser, null)
        // The title goes back to the same default the tab starts with, and the body is emptied for
        // the next message.
        setMessageTitle(messageTitle, "پیام از مدیریت کلافین")
        setMessageBody(messageBody, "")
    }
}

@Composable
private fun SendDirectMessageButton(
    isBusy: Boolean,
    onSendDirectMessage: (String, String, String, String, () -> Unit) -> Unit,
    target: UserDirectoryEntry,
    messageBody: MutableState<String>,
    messageTitle: MutableState<String>,
    messageTargetUser: MutableState<UserDirectoryEntry?>,
) {
    // The click lambda is remembered per callback and target. It holds the state objects, not
    // their values, so it still sends the latest typed text.
    Button(
        onClick = remember(onSendDirectMessage, target) {
            {
                sendDirectMessage(
                    onSendDirectMessage,
                    target,
                    messageTitle,
                    messageBody,
                    messageTargetUser
                )
            }
        },
        modifier = Modifier
            .height(48.dp)
            .testTag("admin_direct_message_send_button"),
        enabled = !isBusy && messageBody.value.trim().length >= 2,
    ) { Text("ارسال پیام") }
}

/**
 * True only when the entry is not suspended, has an expiry that converts to a date, and that time
 * is at or before nowMs. For example, an expiry exactly equal to nowMs already counts as expired.
 */
fun isUserExpired(
    nowMs: Long,
    entry: UserDirectoryEntry
): Boolean {
    // Suspended accounts are never expired here, which keeps suspended and expired apart in the
    // stats, the filters and the row badges.
    if (entry.isSuspended) return false
    // No expiry at all means the account never counts as expired.
    val ts = entry.expiresAt ?: return false
    // A timestamp that yields no date also counts as not expired.
    val expiryMs = ts.toDate()?.time ?: return false
    return expiryMs <= nowMs
}

/** Fires a code with the form's current values (an empty hardware binding). */
private fun createCodeFromState(
    cycle: MutableState<BillingCycle>,
    customDaysStr: MutableState<String>,
    tier: MutableState<PlanTier>,
    partnerName: MutableState<String>,
    salePriceStr: MutableState<String>,
    notes: MutableState<String>,
    onCreateCode: (
        PlanTier,
        BillingCycle,
        Int?,
        String,
        String,
        Long,
        String
    ) -> Unit
) {
    // Custom day counts are clamped to 1..1095 days
    val customDays = if (cycle.value == BillingCycle.CUSTOM) {
        customDaysStr.value.toIntOrNull()?.coerceIn(1, 1095)
    } else null
    // Arguments go in the order plan, cycle, custom days, an empty fourth string, partner name,
    // price and notes. Only the trimmed day count and the price are converted; partner name and
    // notes go as typed. A price that is blank or too large for Long becomes 0.
    onCreateCode(
        tier.value,
        cycle.value,
        customDays,
        "",
        partnerName.value,
        salePriceStr.value.toLongOrNull() ?: 0L,
        notes.value
    )
}

/**
 * Lists support tickets, by default only OPEN and IN_PROGRESS ones, each in a card with its own
 * reply form.
 */
@Composable
private fun AdminTicketsTab(
    tickets: List<com.example.data.SupportTicketRecord>,
    isBusy: Boolean,
    onReply: (String, SupportTicketStatus, String) -> Unit
) {
    // Open-only starts checked, matching the open count in the tab label.
    var openOnly by remember { mutableStateOf(true) }
    // Recomputed only when the list or the checkbox changes; unchecked shows every ticket in the
    // order given.
    val shown = remember(tickets, openOnly) {
        if (openOnly) tickets.filter {
            it.statusEnum == SupportTicketStatus.OPEN ||
                it.statusEnum == SupportTicketStatus.IN_PROGRESS
        } else tickets
    }

    LazyColumn(
        modifier = Modifier
            .widthIn(max = 840.dp)
            .fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(checked = openOnly, onCheckedChange = { openOnly = it })
                Text("Open-only")
            }
        }
        // With no tickets at all the message says so; otherwise it says none are open and how to
        // see the rest.
        if (shown.isEmpty()) {
            item {
                Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
                    Text(
                        if (tickets.isEmpty()) "No tickets yet." else "No OPEN/IN_PROGRESS tickets. Toggle 'Open-only' to see all.",
                        color = Cream, fontSize = 13.sp
                    )
                }
            }
        } else {
            // Ticket ids are the item keys and must be unique; they also key each card's
            // remembered reply draft.
            items(shown, key = { it.id }) { ticket ->
                SupportTicketAdminCard(ticket = ticket, isBusy = isBusy, onReply = onReply)
            }
        }
    }
}

/**
 * Edits the shared sales config as one form. Every field is a local copy of the config; any edit
 * sets isAdminFormDirty, and Save sends salesConfig with those copies written over it. The
 * launched effect decides when incoming config replaces the copies: always after a newer save
 * count, otherwise only while nothing is unsaved. Reload drops the edits and asks for fresh data.
 */
@Composable
private fun AdminSalesSettingsTab(
    salesConfig: SalesConfig,
    /** Grows with each completed config save; a new value clears the local-edit flag. */
    configSaveCount: Int,
    isBusy: Boolean,
    onReloadFromServer: () -> Unit,
    onSave: (SalesConfig) -> Unit
) {
    // True while the admin has typed changes that are not saved yet.
    val isAdminFormDirty = remember { mutableStateOf(false) }
    // Last save count that has already been applied to the form.
    val handledSaveCount = remember { mutableIntStateOf(configSaveCount) }

    // Each field starts from the config passed in at first composition; later config values reach
    // the fields only through syncFieldsFromConfig.
    val cardNumberInput = remember { mutableStateOf(salesConfig.cardNumber) }
    val cardHolderInput = remember { mutableStateOf(salesConfig.cardHolder) }
    val bankNameInput = remember { mutableStateOf(salesConfig.bankName) }
    val telegramIdInput = remember { mutableStateOf(salesConfig.supportTelegram) }
    val telegramChannelInput = remember { mutableStateOf(salesConfig.supportTelegramChannel) }
    val supportWhatsappInput = remember { mutableStateOf(salesConfig.supportWhatsapp) }
    val supportPhoneInput = remember { mutableStateOf(salesConfig.supportPhone) }
    val supportEmailInput = remember { mutableStateOf(salesConfig.supportEmail) }
    val websiteUrlInput = remember { mutableStateOf(salesConfig.websiteUrl) }
    // ===== ابزار قیمت‌گذاری =====
    val trialDaysInput = remember { mutableStateOf(salesConfig.trialDays.toString()) }
    // Numbers are held as text so the field can be empty while typing; Save parses them back.
    val maxDevicesInput = remember { mutableStateOf(salesConfig.maxDevices.toString()) }
    val referralPctInput = remember { mutableStateOf(salesConfig.referralDiscountPercent.toString()) }
    val tech6mPriceInput = remember { mutableStateOf(salesConfig.tech6mPrice.toString()) }
    val tech12mPriceInput = remember { mutableStateOf(salesConfig.tech12mPrice.toString()) }
    val pro6mPriceInput = remember { mutableStateOf(salesConfig.pro6mPrice.toString()) }
    val pro12mPriceInput = remember { mutableStateOf(salesConfig.pro12mPrice.toString()) }
    val announcementInput = remember { mutableStateOf(salesConfig.announcementFa) }
    val latestVersionNameInput = remember { mutableStateOf(salesConfig.latestVersionName) }
    val appDownloadUrlInput = remember { mutableStateOf(salesConfig.appDownloadUrl) }
    val releaseNotesFaInput = remember { mutableStateOf(salesConfig.releaseNotesFa) }
    // ===== Video link per guide chapter, keyed by chapter key (missing => empty) =====
    val guideVideoLinks = remember {
        // The map has exactly one entry per catalog chapter. Links stored under keys that are not
        // chapters are not copied in, so Save sends a map without them.
        mutableStateOf(
            GuideCatalog.chapters.associate { it.key to (salesConfig.guideVideos[it.key] ?: "") }
        )
    }

    // Copies every editable field of the given config into the form state.
    fun syncFieldsFromConfig(config: SalesConfig) {
        // Overwrites every field, so calling it while the admin has unsaved edits discards them;
        // that is why the effect below calls it only under set conditions.
        cardNumberInput.value = config.cardNumber
        cardHolderInput.value = config.cardHolder
        bankNameInput.value = config.bankName
        telegramIdInput.value = config.supportTelegram
        telegramChannelInput.value = config.supportTelegramChannel
        supportWhatsappInput.value = config.supportWhatsapp
        supportPhoneInput.value = config.supportPhone
        supportEmailInput.value = config.supportEmail
        websiteUrlInput.value = config.websiteUrl
        trialDaysInput.value = config.trialDays.toString()
        maxDevicesInput.value = config.maxDevices.toString()
        referralPctInput.value = config.referralDiscountPercent.toString()
        tech6mPriceInput.value = config.tech6mPrice.toString()
        tech12mPriceInput.value = config.tech12mPrice.toString()
        pro6mPriceInput.value = config.pro6mPrice.toString()
        pro12mPriceInput.value = config.pro12mPrice.toString()
        announcementInput.value = config.announcementFa
        latestVersionNameInput.value = config.latestVersionName
        appDownloadUrlInput.value = config.appDownloadUrl
        releaseNotesFaInput.value = config.releaseNotesFa
        guideVideoLinks.value =
            GuideCatalog.chapters.associate { it.key to (config.guideVideos[it.key] ?: "") }
    }

    // A new save count means a save has landed: the local-edit flag is cleared.
    // The fields are refreshed from the config only while there are no unsaved edits.
    LaunchedEffect(salesConfig, configSaveCount) {
        // Three cases. A save count above the handled one: record it, clear the dirty flag and
        // refresh the fields. An unchanged count with no edits: refresh the fields. An unchanged
        // count with edits: keep them. For example, with the handled count at 3 the admin types, a
        // refresh brings new config with count 3 and the edits stay; a save that raises it to 4
        // then replaces them with the saved config.
        var isHardReset = false
        // The handled count starts at the count seen at first composition, so on entry nothing
        // counts as new and the effect only refreshes the form if it is clean.
        if (configSaveCount > handledSaveCount.intValue) {
            handledSaveCount.intValue = configSaveCount
            isAdminFormDirty.value = false
            isHardReset = true
        } else if (!isAdminFormDirty.value) {
            isHardReset = true
        }
        if (isHardReset) {
            // The refresh uses the salesConfig of this recomposition, which after a save is the
            // config the parent passed along with the new count.
            syncFieldsFromConfig(salesConfig)
        }
    }

    // Each settings card is its own lazy item.
    LazyColumn(
        modifier = Modifier
            .widthIn(max = 840.dp)
            .fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // ===== ITEM 1: Card payment & support details =====
        item(key = "card_payment_contacts") {
            // Payment card and contact details; every field here is trimmed on save and has no
            // other check.
            Card(modifier = Modifier.fillMaxWidth(), shape = MaterialTheme.shapes.large) {
                Column(
                    modifier = Modifier.padding(14.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    Text(
                        "اطلاعات کارت\u200cبه\u200cکارت و راه\u200cهای ارتباطی (زنده برای همه کاربران)",
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.Bold
                    )
                    // Each text field writes its own copy and raises the dirty flag on every
                    // keystroke, including one that restores the original text.
                    OutlinedTextField(
                        value = cardNumberInput.value,
                        onValueChange = {
                            cardNumberInput.value = it
                            isAdminFormDirty.value = true
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .bringIntoViewOnImeFocus()
                            .testTag("admin_card_number_input"),
                        label = { Text("شماره کارت بانکی") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        singleLine = true
                    )
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        OutlinedTextField(
                            value = cardHolderInput.value,
                            onValueChange = {
                                cardHolderInput.value = it
                                isAdminFormDirty.value = true
                            },
                            modifier = Modifier
                                .weight(1f)
                                .bringIntoViewOnImeFocus(),
                            label = { Text("نام صاحب حساب") },
                            singleLine = true
                        )
                        OutlinedTextField(
                            value = bankNameInput.value,
                            onValueChange = {
                                bankNameInput.value = it
                                isAdminFormDirty.value = true
                            },
                            modifier = Modifier
                                .weight(1f)
                                .bringIntoViewOnImeFocus(),
                            label = { Text("نام بانک") },
                            singleLine = true
                        )
                    }
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        OutlinedTextField(
                            value = telegramIdInput.value,
                            onValueChange = {
                                telegramIdInput.value = it
                                isAdminFormDirty.value = true
                            },
                            modifier = Modifier
                                .weight(1f)
                                .bringIntoViewOnImeFocus()
                                .testTag("admin_telegram_input"),
                            label = { Text("تلگرام (ادمین)") },
                            placeholder = { Text("@username") },
                            singleLine = true
                        )
                        OutlinedTextField(
                            value = telegramChannelInput.value,
                            onValueChange = {
                                telegramChannelInput.value = it
                                isAdminFormDirty.value = true
                            },
                            modifier = Modifier
                                .weight(1f)
                                .bringIntoViewOnImeFocus()
                                .testTag("admin_telegram_channel_input"),
                            label = { Text("کانال تلگرام") },
                            placeholder = { Text("@channel") },
                            singleLine = true
                        )
                    }
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        OutlinedTextField(
                            value = supportWhatsappInput.value,
                            onValueChange = {
                                supportWhatsappInput.value = it
                                isAdminFormDirty.value = true
                            },
                            modifier = Modifier
                                .weight(1f)
                                .bringIntoViewOnImeFocus(),
                            label = { Text("واتساپ پشتیبانی") },
                            singleLine = true
                        )
                        OutlinedTextField(
                            value = supportPhoneInput.value,
                            onValueChange = {
                                supportPhoneInput.value = it
                                isAdminFormDirty.value = true
                            },
                            modifier = Modifier
                                .weight(1f)
                                .bringIntoViewOnImeFocus(),
                            label = { Text("تلفن پشتیبانی") },
                            singleLine = true
                        )
                    }
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        OutlinedTextField(
                            value = supportEmailInput.value,
                            onValueChange = {
                                supportEmailInput.value = it
                                isAdminFormDirty.value = true
                            },
                            modifier = Modifier
                                .weight(1f)
                                .bringIntoViewOnImeFocus(),
                            label = { Text("ایمیل پشتیبانی") },
                            singleLine = true
                        )
                        OutlinedTextField(
                            value = websiteUrlInput.value,
                            onValueChange = {
                                websiteUrlInput.value = it
                                isAdminFormDirty.value = true
                            },
                            modifier = Modifier
                                .weight(1f)
                                .bringIntoViewOnImeFocus()
                                .testTag("admin_website_url_input"),
                            label = { Text("لینک سایت") },
                            placeholder = { Text("https://...") },
                            singleLine = true
                        )
                    }
                }
            }
        }
        // ===== ITEM 2: Pricing parameters + announcement =====
        item(key = "card_pricing") {
            Card(modifier = Modifier.fillMaxWidth(), shape = MaterialTheme.shapes.large) {
                Column(
                    modifier = Modifier.padding(14.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    Text(
                        "قیمت\u200cگذاری پلن\u200cها (تومان)، دوره تست و تخفیف معرف",
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.Bold
                    )
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Numeric fields keep only the characters '0'..'9' of what
                        // normalizeAsciiDigits returns, so signs, separators and spaces are
                        // dropped and the value can never be negative.
                        OutlinedTextField(
                            value = trialDaysInput.value,
                            onValueChange = { trialDaysInput.value = CommercialDefaults.normalizeAsciiDigits(it).filter { c -> c in '0'..'9' }; isAdminFormDirty.value = true },
                            modifier = Modifier
                                .weight(1f)
                                .bringIntoViewOnImeFocus(),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                            label = { Text("مدت تست (روز)") },
                            singleLine = true
                        )
                        // A value of 0 is a valid entry here, as the label says, and is saved like
                        // any other number.
                        OutlinedTextField(
                            value = referralPctInput.value,
                            onValueChange = {
                                referralPctInput.value = CommercialDefaults.normalizeAsciiDigits(it).filter { c -> c in '0'..'9' }
                                isAdminFormDirty.value = true
                            },
                            modifier = Modifier
                                .weight(1f)
                                .bringIntoViewOnImeFocus(),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                            label = { Text("تخفیف کد معرف (٪) — 0 برای غیرفعال") },
                            singleLine = true
                        )
                        // An empty device count is allowed while typing; Save then keeps the
                        // current config value.
                        OutlinedTextField(
                            value = maxDevicesInput.value,
                            onValueChange = {
                                maxDevicesInput.value = CommercialDefaults.normalizeAsciiDigits(it).filter { c -> c in '0'..'9' }
                                isAdminFormDirty.value = true
                            },
                            modifier = Modifier
                                .weight(1f)
                                .bringIntoViewOnImeFocus(),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                            label = { Text("حداکثر دستگاه") },
                            singleLine = true
                        )
                    }
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Price fields follow the same digits-only rule and are parsed as Long on
                        // save.
                        OutlinedTextField(
                            value = tech6mPriceInput.value,
                            onValueChange = {
                                tech6mPriceInput.value = CommercialDefaults.normalizeAsciiDigits(it).filter { c -> c in '0'..'9' }
                                isAdminFormDirty.value = true
                            },
                            modifier = Modifier
                                .weight(1f)
                                .bringIntoViewOnImeFocus(),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                            label = { Text("۶ ماهه تکنیسین") },
                            singleLine = true
                        )
                        OutlinedTextField(
                            value = tech12mPriceInput.value,
                            onValueChange = {
                                tech12mPriceInput.value = CommercialDefaults.normalizeAsciiDigits(it).filter { c -> c in '0'..'9' }
                                isAdminFormDirty.value = true
                            },
                            modifier = Modifier
                                .weight(1f)
                                .bringIntoViewOnImeFocus(),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                            label = { Text("۱۲ ماهه تکنیسین") },
                            singleLine = true
                        )
                    }
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        OutlinedTextField(
                            value = pro6mPriceInput.value,
                            onValueChange = {
                                pro6mPriceInput.value = CommercialDefaults.normalizeAsciiDigits(it).filter { c -> c in '0'..'9' }
                                isAdminFormDirty.value = true
                            },
                            modifier = Modifier
                                .weight(1f)
                                .bringIntoViewOnImeFocus(),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                            label = { Text("۶ ماهه پرو") },
                            singleLine = true
                        )
                        OutlinedTextField(
                            value = pro12mPriceInput.value,
                            onValueChange = {
                                pro12mPriceInput.value = CommercialDefaults.normalizeAsciiDigits(it).filter { c -> c in '0'..'9' }
                                isAdminFormDirty.value = true
                            },
                            modifier = Modifier
                                .weight(1f)
                                .bringIntoViewOnImeFocus(),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                            label = { Text("۱۲ ماهه پرو") },
                            singleLine = true
                        )
                    }
                    // The announcement is trimmed on save, so a field of only spaces saves as an
                    // empty string.
                    OutlinedTextField(
                        value = announcementInput.value,
                        onValueChange = {
                            announcementInput.value = it
                            isAdminFormDirty.value = true
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .bringIntoViewOnImeFocus(),
                        label = { Text("اطلاعیه ترمینال (خالی = مخفی)") },
                        singleLine = true
                    )
                }
            }
        }

        // ===== ITEM 3: Guide video links (one OutlinedTextField per chapter) =====
        item(key = "card_guide_videos") {
            Card(modifier = Modifier.fillMaxWidth(), shape = MaterialTheme.shapes.large) {
                Column(
                    modifier = Modifier.padding(14.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    Text(
                        "لینک ویدیوهای آموزشی صفحه آموزش (آپارات / یوتیوب / گوگل درایو)",
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        "هر زمان لینک ویدیوی هر فصل را ثبت و ذخیره کنید، دکمه پخش ویدیو فورا\u064b برای تمام کاربران فعال می\u200cشود.",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    // Each field writes its edit into guideVideoLinks; the Save button sends the whole config.
                    GuideCatalog.chapters.forEach { chapter ->
                        val chapterValue = guideVideoLinks.value[chapter.key] ?: ""
                        OutlinedTextField(
                            value = chapterValue,
                            onValueChange = {
                                val updated = guideVideoLinks.value.toMutableMap()
                                updated[chapter.key] = it
                                guideVideoLinks.value = updated
                                isAdminFormDirty.value = true
                            },
                            modifier = Modifier
                                .fillMaxWidth()
                                .bringIntoViewOnImeFocus()
                                .testTag("admin_video_input_${chapter.key}"),
                            label = { Text("${chapter.chapterNumberFa}: ${chapter.titleFa}") },
                            placeholder = { Text("https://www.aparat.com/v/...") },
                            singleLine = true
                        )
                    }
                }
            }
        }
        // ===== ITEM 4: App update link =====
        item(key = "card_app_update") {
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = MaterialTheme.shapes.large,
                border = BorderStroke(1.dp, pumpTealTertiary.copy(alpha = 0.55f))
            ) {
                Column(
                    modifier = Modifier.padding(14.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    Text(
                        "لینک دانلود نسخه جدید برنامه (صفحه دانلود درون\u200cبرنامه\u200cای)",
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        "با وارد کردن شماره نسخه و لینک مستقیم دانلود (سایت، گوگل درایو یا فایل APK)، کاربران از داخل برنامه می\u200cتوانند نسخه جدید را دانلود کنند.",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    // Version name, download link and release notes are saved trimmed, like the
                    // other text fields.
                    OutlinedTextField(
                        value = latestVersionNameInput.value,
                        onValueChange = {
                            latestVersionNameInput.value = it
                            isAdminFormDirty.value = true
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .bringIntoViewOnImeFocus()
                            .testTag("admin_latest_version_input"),
                        label = { Text("شماره نسخه جدید") },
                        placeholder = { Text("مثلاً ۰٫۹٫۲") },
                        singleLine = true
                    )
                    OutlinedTextField(
                        value = appDownloadUrlInput.value,
                        onValueChange = {
                            appDownloadUrlInput.value = it
                            isAdminFormDirty.value = true
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .bringIntoViewOnImeFocus()
                            .testTag("admin_app_download_url_input"),
                        label = { Text("لینک مستقیم دانلود APK") },
                        placeholder = { Text("https://...") },
                        singleLine = true
                    )
                    OutlinedTextField(
                        value = releaseNotesFaInput.value,
                        onValueChange = {
                            releaseNotesFaInput.value = it
                            isAdminFormDirty.value = true
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .bringIntoViewOnImeFocus()
                            .testTag("admin_release_notes_input"),
                        label = { Text("یادداشت تغییرات (اختیاری)") },
                        singleLine = false,
                        minLines = 2,
                        maxLines = 4
                    )
                }
            }
        }
        // Warning banner shown while there are unsaved edits; offers a reload from the server.
        if (isAdminFormDirty.value) {
            item(key = "admin_unsaved_edits_banner") {
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("admin_unsaved_edits_banner"),
                    shape = MaterialTheme.shapes.medium,
                    color = amberWarning.copy(alpha = 0.14f),
                    border = BorderStroke(1.dp, amberWarning.copy(alpha = 0.65f))
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp, vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        Text(
                            "تغییرات ذخیره\u200cنشده دارید؛ برای انتشار، دکمه «ذخیره» در پایین صفحه را بزنید.",
                            modifier = Modifier.weight(1f),
                            style = MaterialTheme.typography.labelSmall,
                            color = amberWarning,
                            fontWeight = FontWeight.Bold
                        )
                        // Reload clears the flag first, fills the fields from the config held now
                        // and then asks the parent to refresh. When fresh config arrives, the
                        // effect replaces the fields again, since the form is no longer dirty.
                        TextButton(
                            onClick = {
                                isAdminFormDirty.value = false
                                syncFieldsFromConfig(salesConfig)
                                onReloadFromServer()
                            },
                            enabled = !isBusy,
                            modifier = Modifier.testTag("admin_reload_config_button")
                        ) { Text("بازنشانی از سرور") }
                    }
                }
            }
        }
        // ===== Save button =====
        item(key = "admin_save_config_button") {
            // Save copies salesConfig and overwrites only the edited fields, so any other field of
            // the config is sent as it arrived. Text fields are trimmed and video links go as
            // typed. A number that is empty or does not fit its type falls back to the current
            // config value; for example an empty trial-days field keeps salesConfig.trialDays.
            // Saving does not clear the dirty flag by itself; that happens when configSaveCount
            // rises.
            Button(
                onClick = {
                    onSave(
                        salesConfig.copy(
                            cardNumber = cardNumberInput.value.trim(),
                            cardHolder = cardHolderInput.value.trim(),
                            bankName = bankNameInput.value.trim(),
                            supportTelegram = telegramIdInput.value.trim(),
                            supportTelegramChannel = telegramChannelInput.value.trim(),
                            supportWhatsapp = supportWhatsappInput.value.trim(),
                            supportPhone = supportPhoneInput.value.trim(),
                            supportEmail = supportEmailInput.value.trim(),
                            websiteUrl = websiteUrlInput.value.trim(),
                            trialDays = trialDaysInput.value.toIntOrNull() ?: salesConfig.trialDays,
                            tech6mPrice = tech6mPriceInput.value.toLongOrNull() ?: salesConfig.tech6mPrice,
                            tech12mPrice = tech12mPriceInput.value.toLongOrNull() ?: salesConfig.tech12mPrice,
                            pro6mPrice = pro6mPriceInput.value.toLongOrNull() ?: salesConfig.pro6mPrice,
                            pro12mPrice = pro12mPriceInput.value.toLongOrNull() ?: salesConfig.pro12mPrice,
                            referralDiscountPercent = referralPctInput.value.toIntOrNull()
                                ?: salesConfig.referralDiscountPercent,
                            maxDevices = maxDevicesInput.value.toIntOrNull() ?: salesConfig.maxDevices,
                            announcementFa = announcementInput.value.trim(),
                            guideVideos = guideVideoLinks.value,
                            latestVersionName = latestVersionNameInput.value.trim(),
                            appDownloadUrl = appDownloadUrlInput.value.trim(),
                            releaseNotesFa = releaseNotesFaInput.value.trim()
                        )
                    )
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp)
                    .testTag("admin_save_config_button"),
                enabled = !isBusy
            ) {
                Text("ذخیره تنظیمات (ارسال به Supabase)")
            }
        }

        // ===== ITEM: bottom spacer =====
        item(key = "bottom_spacer") { Spacer(Modifier.height(8.dp)) }
    }
}

/**
 * Inner padding of the code-generation card.
 */
private val SECTION_CARD_SPACING = 14.dp

// Card body of the admin code-generation tab: plan and billing-cycle chips, the custom-day and
// price fields, the partner and notes fields, the generate button and the generated-code row.
@Composable
private fun ColumnScope.adminCodesTabCardContent(
    isBusy: Boolean,
    onCreateCode: (PlanTier, BillingCycle, Int?, String, String, Long, String) -> Unit,
    lastGeneratedCode: String?,
    salesConfig: SalesConfig,
    tierState: MutableState<PlanTier>,
    cycleState: MutableState<BillingCycle>,
    salePriceState: MutableState<String>,
    customDaysState: MutableState<String>,
    partnerNameState: MutableState<String>,
    notesState: MutableState<String>,
    onCopyCode: (String) -> Unit,
    onShareCode: (String) -> Unit
) {
    // Called inside the card's ColumnScope; this column adds the padding and the spacing between
    // rows.
    Column(
        modifier = Modifier.padding(SECTION_CARD_SPACING),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(Icons.Default.Key, contentDescription = null, tint = CopperPrimary)
            Text("ساخت کد فعال‌سازی یک‌بارمصرف", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
        }

        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Each plan chip sets the plan and then overwrites the price field with the configured
            // price for the new plan and current cycle, so a price typed by hand is lost.
            FilterChip(
                selected = tierState.value == PlanTier.PRO,
                onClick = {
                    tierState.value = PlanTier.PRO
                    syncDefaultPrice(salesConfig, salePriceState, tierState.value, cycleState.value)
                },
                label = { Text("پرو") }
            )
            FilterChip(
                selected = tierState.value == PlanTier.TECH,
                onClick = {
                    tierState.value = PlanTier.TECH
                    syncDefaultPrice(salesConfig, salePriceState, tierState.value, cycleState.value)
                },
                label = { Text("تکنیسین") }
            )
        }

        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // The six- and twelve-month chips also reset the price. For example, PRO then the
            // six-month chip puts salesConfig.basePriceToman(PRO, M6) into the price field.
            FilterChip(
                selected = cycleState.value == BillingCycle.M6,
                onClick = {
                    cycleState.value = BillingCycle.M6
                    syncDefaultPrice(salesConfig, salePriceState, tierState.value, cycleState.value)
                },
                label = { Text("۶ ماهه") }
            )
            FilterChip(
                selected = cycleState.value == BillingCycle.M12,
                onClick = {
                    cycleState.value = BillingCycle.M12
                    syncDefaultPrice(salesConfig, salePriceState, tierState.value, cycleState.value)
                },
                label = { Text("۱۲ ماهه") }
            )
            // The custom chip only changes the cycle and leaves the price field as it was.
            FilterChip(
                selected = cycleState.value == BillingCycle.CUSTOM,
                onClick = { cycleState.value = BillingCycle.CUSTOM },
                label = { Text("روزهای دلخواه") }
            )
        }

        // The day-count field only exists while CUSTOM is selected. Its text survives in
        // customDaysState when another cycle is chosen, but it is ignored on generate, where only
        // CUSTOM sends a day count.
        if (cycleState.value == BillingCycle.CUSTOM) {
            // Keeps only digit characters as typed; the allowed range is applied when the code is
            // created.
            OutlinedTextField(
                value = customDaysState.value,
                onValueChange = { input ->
                    customDaysState.value = input.filter { it.isDigit() }
                },
                label = { Text("تعداد روز") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                modifier = Modifier.fillMaxWidth().bringIntoViewOnImeFocus()
            )
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            OutlinedTextField(
                value = partnerNameState.value,
                onValueChange = { partnerNameState.value = it },
                label = { Text("نام همکار / فروشنده") },
                singleLine = true,
                modifier = Modifier.weight(1f).bringIntoViewOnImeFocus()
            )
            // The sale price also keeps digits only; a blank field is sent as 0.
            OutlinedTextField(
                value = salePriceState.value,
                onValueChange = { input -> salePriceState.value = input.filter { it.isDigit() } },
                label = { Text("مبلغ فروش") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                modifier = Modifier.weight(1f).bringIntoViewOnImeFocus()
            )
        }

        OutlinedTextField(
            value = notesState.value,
            onValueChange = { notesState.value = it },
            label = { Text("یادداشت") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().bringIntoViewOnImeFocus()
        )

        // Non-custom cycles send no day count, so M6 and M12 get their own days. A custom cycle
        // sends the parsed field, clamped to 1..1095, or none when it is empty. Blank price text
        // becomes 0L, and the code is bound to no user.
        Button(
            onClick = {
                createCodeFromState(cycleState, customDaysState, tierState, partnerNameState, salePriceState, notesState, onCreateCode)
            },
            modifier = Modifier.fillMaxWidth().height(48.dp).testTag("admin_generate_code_button"),
            enabled = !isBusy
        ) {
            Text("تولید و ذخیره کد فعال‌سازی")
        }

        // The result row shows only when the parent has passed a non-blank code, and it stays
        // until the parent clears it.
        if (!lastGeneratedCode.isNullOrBlank()) {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = MaterialTheme.shapes.medium,
                color = EmeraldSuccess.copy(alpha = 0.12f),
                border = BorderStroke(1.dp, EmeraldSuccess.copy(alpha = 0.55f))
            ) {
                Row(
                    modifier = Modifier.padding(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    // A monospaced font keeps similar characters of the code apart.
                    Text(
                        text = lastGeneratedCode,
                        color = EmeraldSuccess,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleMedium.copy(fontFamily = JetBrainsMonoFontFamily)
                    )
                    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                        IconButton(onClick = { onCopyCode(lastGeneratedCode) }) {
                            Icon(Icons.Default.ContentCopy, contentDescription = "کپی کد")
                        }
                        // Sharing goes through the same callback as each code row's share button,
                        // which AdminSalesContent wires to the share chooser.
                        IconButton(onClick = { onShareCode(lastGeneratedCode) }) {
                            Icon(Icons.Default.Share, contentDescription = "اشتراک")
                        }
                    }
                }
            }
        }
    }
}

/** A muted cream-grey for quiet notes, readable on light and dark surfaces. */
private val Cream = Color(0xFFA8957A)

// Chip labels of the direct activation's plan and cycle rows.
private val TECH_CHIP_LABEL = PlanTier.TECH.shortLabelFa
private val PRO_CHIP_LABEL = PlanTier.PRO.shortLabelFa
private const val SIX_MONTH_CHIP_LABEL = "۶ ماهه"
private const val TWELVE_MONTH_CHIP_LABEL = "۱۲ ماهه"

/**
 * Fixed label texts of the suspend dialog.
 */
private fun adminSuspendActionLabel() = "لغو / مسدودسازی اشتراک"
private fun adminSuspendReasonLabel() = "دلیل (به کاربر نمایش داده می‌شود)"
private fun adminSuspendReasonPlaceholder() = "مثلاً: عدم تطابق فیش واریزی"
private fun adminSuspendCancelLabel() = "انصراف"
/**
 * Fixed label texts of the direct-message dialog.
 */
private fun adminDirectMessageActionLabel() = "ارسال پیام مستقیم به کاربر"
private fun adminMessageCancelLabel() = "انصراف"

/** Puts [text] on the clipboard under [label]. */
internal fun copyTextToClipboard(context: Context, label: String, text: String) {
    // The system clipboard service is cast straight to ClipboardManager.
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // The new clip replaces whatever was on the clipboard.
    clipboard.setPrimaryClip(ClipData.newPlainText(label, text))
}

/** An amount in تومان with grouped Persian digits, without the unit. */
internal fun formatPriceToman(amount: Long): String = FinanceCalculator.formatPlainNumber(amount)

/** Puts the configured price of [tier] for [cycle] into the sale-price field. */
private fun syncDefaultPrice(salesConfig: SalesConfig, salePriceState: MutableState<String>, tier: PlanTier, cycle: BillingCycle) {
    // The configured price for this plan and cycle, stored as its decimal text so the digits-only
    // field can show and edit it.
    salePriceState.value = salesConfig.basePriceToman(tier, cycle).toString()
}

/** The plan chips of the direct activation; a cycle the cycle row doesn't offer goes back to 12 months. */
@Composable
private fun DirectActivationTierRow(directTier: MutableState<PlanTier>, directCycle: MutableState<BillingCycle>) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Choosing a plan keeps a six-month cycle and sets any other cycle to twelve months.
        for ((tier, label) in listOf(PlanTier.TECH to TECH_CHIP_LABEL, PlanTier.PRO to PRO_CHIP_LABEL)) {
            FilterChip(
                selected = directTier.value == tier,
                onClick = {
                    directTier.value = tier
                    if (directCycle.value != BillingCycle.M6) directCycle.value = BillingCycle.M12
                },
                label = { Text(label) },
            )
        }
    }
}

@Composable
private fun DirectActivationCycleRow(directCycle: MutableState<BillingCycle>) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Only six- and twelve-month cycles are offered here, so direct activation never uses a
        // custom day count.
        for ((cycle, label) in listOf(BillingCycle.M6 to SIX_MONTH_CHIP_LABEL, BillingCycle.M12 to TWELVE_MONTH_CHIP_LABEL)) {
            FilterChip(selected = directCycle.value == cycle, onClick = { directCycle.value = cycle }, label = { Text(label) })
        }
    }
}

/**
 * Activates the typed account for the chosen plan and its cycle's days. The optional second field
 * travels as the account's name, which the directory takes only where it has none.
 */
@Composable
private fun DirectActivationAction(
    isBusy: Boolean,
    onDirectActivate: (String, String, String, PlanTier, BillingCycle, Int) -> Unit,
    paidUserIds: Set<String>,
    directTier: MutableState<PlanTier>,
    directCycle: MutableState<BillingCycle>,
    directUserId: String,
    directCard: String,
) {
    // The trimmed text decides both whether the button is enabled and what is sent.
    val target = directUserId.trim()
    // A typed e-mail is looked up in the user directory; anything else is the account's id.
    val isEmail = '@' in target
    // An e-mail goes in the second argument with an empty first; any other text goes in the first
    // with an empty second. The day count is the chosen cycle's default days.
    Button(
        onClick = {
            onDirectActivate(
                if (isEmail) "" else target, if (isEmail) target else "", directCard.trim(),
                directTier.value, directCycle.value, directCycle.value.defaultDays,
            )
        },
        enabled = !isBusy && target.isNotBlank(),
        modifier = Modifier.height(48.dp).testTag("admin_direct_activate_button"),
    ) { Text("فعال‌سازی ${directTier.value.shortLabelFa} • ${directCycle.value.labelFa}") }
    // The paid hint compares the typed text with the user ids of approved requests, so it shows
    // only when an id that has an approved request is typed.
    if (target in paidUserIds) {
        Text("این کاربر واریز تاییدشده دارد.", color = emeraldSuccess, style = MaterialTheme.typography.labelSmall)
    }
}

/** One payment request in a card bordered in its status colour; the typed note is kept per request. */
@Composable
private fun PaymentRequestAdminCard(
    request: PaymentRequestRecord,
    isBusy: Boolean,
    onApprove: (PaymentRequestRecord, String) -> Unit,
    onReject: (String, String) -> Unit,
) {
    // The note is remembered per request id, so it stays with its request when the list is
    // filtered or reordered.
    val adminNote = remember(request.id) { mutableStateOf("") }
    // The three statuses map to amber, green and red; the same colour, faded, draws the card
    // border.
    val statusColor = when (request.statusEnum) {
        PaymentRequestStatus.PENDING -> amberWarning
        PaymentRequestStatus.APPROVED -> emeraldSuccess
        PaymentRequestStatus.REJECTED -> roseError
    }
    // The card content is built first and then run inside the card's column scope below.
    val body = AdminPaymentRequestCardContent(request, adminNote, statusColor, isBusy, onApprove, onReject)
    Card(modifier = Modifier.fillMaxWidth(), border = BorderStroke(1.dp, statusColor.copy(alpha = 0.45f))) {
        with(body) { invoke() }
    }
}

/** One account of the users list: its status badge and colour, expiry and last visit, and its actions. */
@Composable
private fun UserAdminCard(
    entry: UserDirectoryEntry,
    nowMs: Long,
    isBusy: Boolean,
    hasPaidActivation: Boolean,
    emailCounts: Map<String, Int>,
    onDirectActivate: (String, String, String, PlanTier, BillingCycle, Int) -> Unit,
    onLoadMessages: (String) -> Unit,
    onCopyEmail: (String) -> Unit,
    directTier: MutableState<PlanTier>,
    directCycle: MutableState<BillingCycle>,
    messageTargetUser: MutableState<UserDirectoryEntry?>,
    messageTitle: MutableState<String>,
    messageBody: MutableState<String>,
    suspendReason: MutableState<String>,
    suspendTargetUser: MutableState<UserDirectoryEntry?>,
) {
    // The same buckets as the users' stats and filters.
    val (statusBadge, statusColor) = when {
        // Badge and colour follow the same order as the stats: suspended, then expired, then trial
        // without an approved request, then the plan's own label in green.
        entry.isSuspended -> AdminUserFilter.SUSPENDED.labelFa to roseError
        isUserExpired(nowMs, entry) -> AdminUserFilter.EXPIRED.labelFa to amberWarning
        // A TRIAL user who has an approved request skips this branch and gets the plan label in
        // green.
        entry.tierEnum == PlanTier.TRIAL && !hasPaidActivation -> AdminUserFilter.TRIAL_NO_PAYMENT.labelFa to pumpTealTertiary
        else -> entry.tierEnum.shortLabelFa to emeraldSuccess
    }
    // The test tag carries the user id, so each row can be found by it.
    Card(modifier = Modifier.fillMaxWidth().testTag("admin_user_${entry.userId}")) {
        // Last seen and expiry are formatted to dates here. The row builder returns content that
        // is called at once inside the card.
        AdminPaymentsUserRow(
            entry, statusColor, emailCounts, PersianDateUtil.formatShamsi(entry.lastSeenAt), PersianDateUtil.formatShamsi(entry.expiresAt),
            onCopyEmail, statusBadge, isBusy, onDirectActivate, onLoadMessages, directTier, directCycle,
            messageTargetUser, messageTitle, messageBody, suspendReason, suspendTargetUser,
        )()
    }
}

/** One ticket with its reply form; the draft starts from the stored reply, so closing keeps it. */
@Composable
private fun SupportTicketAdminCard(
    ticket: SupportTicketRecord,
    isBusy: Boolean,
    onReply: (String, SupportTicketStatus, String) -> Unit,
) {
    // The draft starts from the stored admin reply and is remembered per ticket id, so a new
    // ticket in the same place starts from its own reply.
    val replyText = remember(ticket.id) { mutableStateOf(ticket.adminReply) }
    // The blank-reply error is also per ticket, so an error shown on one ticket does not carry
    // over to another.
    val showBlankReplyError = remember(ticket.id) { mutableStateOf(false) }
    Card(modifier = Modifier.fillMaxWidth()) {
        AdminTicketsReplyContent(
            ticket = ticket,
            replyText = replyText,
            showBlankReplyError = showBlankReplyError,
            statusColor = supportTicketStatusColor(ticket.statusEnum),
            dateLabel = PersianDateUtil.formatShamsi(ticket.createdAt),
            isBusy = isBusy,
            onReply = onReply,
        )
    }
}

/** The colour of a ticket's status, for the user's and the admin's lists alike. */
internal fun supportTicketStatusColor(status: SupportTicketStatus): Color = when (status) {
    // One colour per status: open amber, in progress teal, answered green, closed silver.
    SupportTicketStatus.OPEN -> amberWarning
    SupportTicketStatus.IN_PROGRESS -> pumpTealTertiary
    SupportTicketStatus.ANSWERED -> emeraldSuccess
    SupportTicketStatus.CLOSED -> AluminumSilver
}

/**
 * The activation codes tab: the form that makes a code (its default price follows the plan and
 * cycle) above one row per code, newest first as the list comes.
 */
@Composable
private fun AdminCodesTab(
    salesConfig: SalesConfig,
    activationCodes: List<ActivationCodeRecord>,
    lastGeneratedCode: String?,
    isBusy: Boolean,
    onCreateActivationCode: (PlanTier, BillingCycle, Int?, String, String, Long, String) -> Unit,
    onDeleteUnusedCode: (String) -> Unit,
    onCopyCode: (String) -> Unit,
    onSendCodeViaTelegram: (String) -> Unit,
) {
    // The form starts at PRO for twelve months, and the price below is set to match that pair.
    val tier = remember { mutableStateOf(PlanTier.PRO) }
    val cycle = remember { mutableStateOf(BillingCycle.M12) }
    // Later chip taps replace this price through syncDefaultPrice, except the custom-days chip.
    val salePrice = remember { mutableStateOf(salesConfig.basePriceToman(PlanTier.PRO, BillingCycle.M12).toString()) }
    val customDays = remember { mutableStateOf("") }
    val partnerName = remember { mutableStateOf("") }
    val notes = remember { mutableStateOf("") }
    // The form card is the first item; each code follows as its own row.
    LazyColumn(
        modifier = Modifier.widthIn(max = 840.dp).fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = MaterialTheme.shapes.large,
                border = BorderStroke(1.dp, CopperPrimary.copy(alpha = 0.55f)),
            ) {
                // The share callback here is onSendCodeViaTelegram, the same one the code rows
                // use.
                adminCodesTabCardContent(
                    isBusy, onCreateActivationCode, lastGeneratedCode, salesConfig,
                    tier, cycle, salePrice, customDays, partnerName, notes, onCopyCode, onSendCodeViaTelegram,
                )
            }
        }
        // A code's text is its key, and its id is used when the text is blank; these keys must be
        // unique within the list.
        items(activationCodes, key = { it.code.ifBlank { it.id } }) { code ->
            AdminCodeRow(code, onCopyCode, onSendCodeViaTelegram, onDeleteUnusedCode)
        }
    }
}

/**
 * One activation code in a card; the row builder gets the code and the copy, share and delete
 * callbacks.
 */
@Composable
private fun AdminCodeRow(
    code: ActivationCodeRecord,
    onCopyCode: (String) -> Unit,
    onShareCode: (String) -> Unit,
    onDeleteCode: (String) -> Unit,
) {
    // The test tag uses the code text, so blank codes share the same tag.
    Card(modifier = Modifier.fillMaxWidth().testTag("admin_code_${code.code}")) {
        // The content is built first and then called with the card's column scope as its receiver.
        AdminCodeRowContent(onCopyCode, code, onShareCode, onDeleteCode)(this)
    }
}
