package com.example.ui.screens

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.data.DirectMessageRecord
import com.example.data.UserDirectoryEntry
import com.example.domain.PersianDateUtil
import com.example.ui.theme.amberWarning
import com.example.ui.theme.emeraldSuccess

// Body of the payments and users tab: the recipient summary, the quick-message chips,
// the two message fields, and the recently sent direct messages for the selected user.
@Composable
private fun adminPaymentsAndUsersTabBody(
    target: UserDirectoryEntry,
    selectedUserDirectMessages: List<DirectMessageRecord>,
    directMessageTitle: MutableState<String>,
    directMessageBody: MutableState<String>
) {
    // The column scrolls vertically because the history cards can push the form past the screen
    // height. The chip row scrolls horizontally on its own.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Blank values fall back in turn: a blank display name shows a generic user label, and a
        // blank email shows the user id. Only blank values are replaced, so whitespace-only names
        // also take the fallback.
        Text(
            text = "گیرنده: ${target.displayName.ifBlank { "کاربر کلافین" }} (${target.email.ifBlank { target.userId }})\nاین پیام به‌محض باز کردن برنامه و در اعلان سیستم به کاربر نمایش داده می‌شود.",
            style = androidx.compose.material3.MaterialTheme.typography.bodySmall
        )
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
            // A chip counts as selected only while both fields match its preset exactly. Editing a
            // single character of either the title or the body deselects it. Tapping the chip
            // overwrites both fields, discarding any text typed there.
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

        // The test tags on the two fields are what UI tests look up. Renaming them breaks those
        // tests.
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

        // The body grows from three to six visible lines before it scrolls internally.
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

        // The divider and history block appear only when at least one message exists, so an empty
        // list leaves the form ending at the body field.
        if (selectedUserDirectMessages.isNotEmpty()) {
            HorizontalDivider()
            // The count is converted to Persian digits so it matches the surrounding right-to-left
            // text.
            Text(
                "پیام‌های ارسال‌شده قبلی (${PersianDateUtil.toPersianDigits(selectedUserDirectMessages.size.toString())}):",
                fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
                style = androidx.compose.material3.MaterialTheme.typography.labelMedium
            )
            // Only the first five messages are shown, while the heading above counts the whole
            // list, so a user with eight messages reads "8" above five cards. The order is
            // whatever the caller passes in; nothing here sorts them.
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
                            // Read state drives both the wording and the colour: green for read,
                            // amber for waiting. The two branches must stay in step.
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
