package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.example.data.CommercialDefaults
import com.example.data.GuideCatalog
import com.example.data.SalesConfig
import com.example.ui.theme.amberWarning
import com.example.ui.theme.pumpTealTertiary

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
        mutableStateOf(
            GuideCatalog.chapters.associate { it.key to (salesConfig.guideVideos[it.key] ?: "") }
        )
    }

    // Copies every editable field of the given config into the form state.
    fun syncFieldsFromConfig(config: SalesConfig) {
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
        // This also runs on first composition. handledSaveCount starts equal to configSaveCount
        // and the form starts clean, so the first run only re-copies the config already used to
        // seed the fields.
        var isHardReset = false
        // A higher save count means a save has finished since the last run, so the form is
        // overwritten even if the admin typed more edits while it was in flight. Those later edits
        // are lost and the dirty flag is cleared along with them.
        if (configSaveCount > handledSaveCount.intValue) {
            handledSaveCount.intValue = configSaveCount
            isAdminFormDirty.value = false
            isHardReset = true
        } else if (!isAdminFormDirty.value) {
            isHardReset = true
        }
        if (isHardReset) {
            // This replaces every field, including text the admin is typing, so it must only run
            // on the hard-reset paths above.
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
            // Sends the whole config built from the current form. The dirty flag is not cleared
            // here. It clears only when configSaveCount rises, so a failed save leaves the edits
            // marked as unsaved.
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
                            tech6mPrice = tech6mPriceInput.value.toIntOrNull() ?: salesConfig.tech6mPrice,
                            tech12mPrice = tech12mPriceInput.value.toIntOrNull() ?: salesConfig.tech12mPrice,
                            pro6mPrice = pro6mPriceInput.value.toIntOrNull() ?: salesConfig.pro6mPrice,
                            pro12mPrice = pro12mPriceInput.value.toIntOrNull() ?: salesConfig.pro12mPrice,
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
