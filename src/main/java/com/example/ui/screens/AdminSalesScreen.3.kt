package com.example.ui.screens

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.PaymentRequestRecord
import com.example.data.PaymentRequestStatus
import com.example.data.SalesConfig
import com.example.data.SupportTicketRecord
import com.example.data.SupportTicketStatus
import com.example.ui.theme.roseError

@Composable
internal fun adminSalesScreenContent(
    isAdmin: Boolean,
    paymentRequests: List<PaymentRequestRecord>,
    supportTickets: List<SupportTicketRecord>,
    onBack: () -> Unit,
    adminLoadError: String?,
    selectedTab: MutableIntState,
    userDirectory: List<Any?>,
    activationCodes: List<Any?>,
    isBusy: Boolean,
    onRefreshAdmin: () -> Unit,
    selectedUserMessages: List<Any?>,
    onApprovePayment: (Any?, Any?) -> Unit,
    onRejectPayment: (Any?, Any?) -> Unit,
    onDirectActivateUser: (Any?, Any?, Any?, Any?, Any?, Any?) -> Unit,
    onSuspendUser: (Any?, Any?, Any?, Any?) -> Unit,
    onLoadUserMessages: (Any?) -> Unit,
    onSendDirectMessage: (Any?, Any?, Any?, Any?, Any?) -> Unit,
    context: Context,
    onFeedback: (String) -> Unit,
    salesConfig: SalesConfig,
    lastGeneratedCode: String?,
    onCreateActivationCode: (Any?, Any?, Any?, Any?, Any?, Any?, Any?) -> Unit,
    onDeleteUnusedCode: (Any?) -> Unit,
    onReplyTicket: (String, SupportTicketStatus, String) -> Unit,
    configSaveCount: Int,
    onSaveSalesConfig: (SalesConfig) -> Unit,
    innerPadding: PaddingValues
) {
    // The admin check is applied before any other state is read, so the payment and ticket counts
    // are never computed for a non-admin.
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
        // This early return means no admin data, tabs or callbacks are composed for a non-admin.
        // Only the lock message and the back button appear.
        return
    }

    // Both counts are recomputed on every recomposition from the lists passed in, so the tab
    // labels always follow the latest data.
    val pendingCount = paymentRequests.count { it.statusEnum == PaymentRequestStatus.PENDING }
    // A ticket counts as open when it is either OPEN or IN_PROGRESS. For example, 2 OPEN, 1
    // IN_PROGRESS and 4 closed tickets show 3 in the tab label.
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
            // Tab 0 shows two figures. One is the number of pending payment requests. The other is
            // the total size of the user directory, which is not filtered by status.
            Tab(
                selected = selectedTab.intValue == 0,
                onClick = { selectedTab.intValue = 0 },
                text = { Text("واریزها ($pendingCount) و کاربران (${userDirectory.size})") },
                modifier = Modifier.testTag("admin_tab_payments")
            )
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

        // The banner appears only for a non-null, non-blank message. An empty or whitespace-only
        // error is treated as no error.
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
                    // The weight lets the error text take the remaining width and wrap, which
                    // keeps the retry button fully visible.
                    Text(
                        text = "خطا در همگام‌سازی اطلاعات مدیریت: $adminLoadError",
                        modifier = Modifier.weight(1f),
                        color = roseError,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.labelMedium
                    )
                    // Retry is disabled while busy so a second refresh cannot start on top of one
                    // already running. The settings tab reuses the same refresh callback for its
                    // reload action.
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
            // The branch numbers must match the indices set by the tab clicks. Any other value,
            // including one outside 0 to 3, falls through to the settings tab, so an out-of-range
            // index still shows content.
            when (selectedTab.intValue) {
                0 -> {
                    // Copying an email shows feedback that includes the copied address, so the
                    // admin can confirm which user was copied.
                    AdminPaymentsAndUsersTab(
                        paymentRequests = paymentRequests,
                        userDirectory = userDirectory,
                        selectedUserMessages = selectedUserMessages,
                        isBusy = isBusy,
                        onApprovePayment = onApprovePayment,
                        onRejectPayment = onRejectPayment,
                        onDirectActivateUser = onDirectActivateUser,
                        onSuspendUser = onSuspendUser,
                        onLoadUserMessages = onLoadUserMessages,
                        onSendDirectMessage = onSendDirectMessage,
                        onCopyUserEmail = { email ->
                            copyTextToClipboard(context, "ایمیل کاربر کلافین", email)
                            onFeedback("ایمیل $email کپی شد.")
                        }
                    )
                }
                1 -> {
                    // Copying from the codes tab uses a different clipboard label from the
                    // Telegram fallback below, even though both copy activation text.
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
                                // A plain-text MIME type is required for ACTION_SEND. Without it,
                                // fewer apps, or none, would offer to receive the message.
                                type = "text/plain"
                                putExtra(Intent.EXTRA_TEXT, message)
                            }
                            try {
                                // The chooser lets the admin pick any app that accepts shared
                                // plain text. It throws if no app can handle the intent. The catch
                                // then copies the whole message, not only the code, so the admin
                                // can still paste and send it by hand.
                                context.startActivity(Intent.createChooser(intent, "ارسال کد فعال‌سازی"))
                            } catch (e: Exception) {
                                copyTextToClipboard(context, "کد کلافین", message)
                                onFeedback("متن پیام کپی شد.")
                            }
                        }
                    )
                }
                2 -> {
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
