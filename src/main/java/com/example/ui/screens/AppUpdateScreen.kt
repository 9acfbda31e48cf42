/*
 * Shows the installed and the announced version, whether an update exists, and any release notes;
 * only the update case gets a download button. The announced name goes through
 * normalizeAsciiDigits and is trimmed, then isNewerVersion compares it with the installed one part
 * by part. Persian digits are used only in the displayed text, never in the comparison.
 */
package com.example.ui.screens

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.BuildConfig
import com.example.data.CommercialDefaults
import com.example.data.SalesConfig
import com.example.domain.PersianDateUtil
import com.example.ui.theme.emeraldSuccess
import com.example.ui.theme.pumpTealTertiary

/**
 * This build's version against the latest one the sales config names, its release notes, and the
 * download link, opened in the browser.
 */
@Composable
fun AppUpdateScreen(salesConfig: SalesConfig, currentVersionName: String = BuildConfig.VERSION_NAME) {
    val context = LocalContext.current
    val latest = CommercialDefaults.normalizeAsciiDigits(salesConfig.latestVersionName).trim()
    // A blank announced version always counts as no update.
    val updateAvailable = latest.isNotBlank() && isNewerVersion(latest, currentVersionName)
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("نسخه برنامه", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        Text("نسخه نصب‌شده: ${PersianDateUtil.toPersianDigits(currentVersionName)}")
        Text("آخرین نسخه: ${if (latest.isBlank()) "اعلام نشده" else PersianDateUtil.toPersianDigits(latest)}")
        Text(
            if (updateAvailable) "نسخه جدید برنامه آماده دانلود است." else "شما از آخرین نسخه برنامه استفاده می‌کنید.",
            color = if (updateAvailable) pumpTealTertiary else emeraldSuccess,
            fontWeight = FontWeight.Bold,
        )
        // Release notes show whenever they are set, even when no update is offered.
        if (salesConfig.releaseNotesFa.isNotBlank()) {
            Text("تغییرات نسخه جدید", style = MaterialTheme.typography.titleSmall)
            Text(salesConfig.releaseNotesFa, style = MaterialTheme.typography.bodySmall)
        }
        if (updateAvailable) {
            // The URL is read at click time through withFallbackDefaults. runCatching swallows a
            // failed start, such as no app able to open the link, so the click then does nothing.
            Button(
                onClick = {
                    val url = salesConfig.withFallbackDefaults().appDownloadUrl
                    runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
                },
                modifier = Modifier.fillMaxWidth(),
            ) { Text("دانلود نسخه جدید") }
        }
    }
}

/** True when [latest] is above [current], comparing the numbers between dots (or "٫") in turn ("1.10" > "1.9"). */
internal fun isNewerVersion(latest: String, current: String): Boolean {
    // Splits on '.' and '٫' and keeps only the digits of each part. A part with no digits, or too
    // many to fit an Int, counts as 0, and "1.2-beta" gives [1, 2].
    fun parts(v: String) = v.split('.', '٫').map { part -> part.filter { it.isDigit() }.toIntOrNull() ?: 0 }
    val a = parts(latest)
    val b = parts(current)
    // The shorter list is padded with zeros, so "2.0" and "2" are equal; "1.10" against "1.9"
    // first differs at 10 - 9 = 1 and returns true.
    for (i in 0 until maxOf(a.size, b.size)) {
        val diff = a.getOrElse(i) { 0 } - b.getOrElse(i) { 0 }
        if (diff != 0) return diff > 0
    }
    return false
}
