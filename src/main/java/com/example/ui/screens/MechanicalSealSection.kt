/*
 * Builds a scrollable Compose screen for looking up mechanical seals. A search field filters
 * MechanicalSealCatalog, each hit is a card, and tapping one stores it as the selected seal in
 * MechanicalSealSection's local state. Once a seal is selected, the same list shows its compatible
 * materials, a text preview of its cut-away key and sizes, and a full summary card. When the
 * caller passes onApply, a button also hands the choice back. Picking a compatible material
 * replaces the selection, so everything below re-derives from the new entry, and a collapsible
 * material guide closes the list.
 */
package com.example.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.domain.MechanicalSealCatalog
import com.example.domain.SealVisualKey
import com.example.domain.WindingCalculator
import com.example.ui.components.LtrMonoText
import com.example.ui.theme.amberWarning
import com.example.ui.theme.copperPrimary
import com.example.ui.theme.pumpTealTertiary

/**
 * بخش جستجوی مکانیکال سیل:
 * جستجو + انتخاب مدل/مواد + نمای کات‌اوت/فنر + دکمهٔ «از این انتخاب استفاده کن».
 */
@Composable
fun MechanicalSealSection(
    modifier: Modifier = Modifier,
    selectedTag: String? = null,
    isTagActive: Boolean = false,
    onApply: ((MechanicalSealCatalog.SealMaterial) -> Unit)? = null,
    onLivePreviewChange: ((MechanicalSealCatalog.SealMaterial?) -> Unit)? = null
) {
    // The raw search text. It survives recomposition but not configuration changes, because plain
    // remember is used rather than rememberSaveable.
    var query by remember { mutableStateOf("") }
    // سیل انتخاب‌شده
    var selected by remember { mutableStateOf<MechanicalSealCatalog.SealMaterial?>(null) }
    // نوع روکش سیل انتخاب‌شده برای پیش‌نمایش
    val cover by remember(selected) { mutableStateOf(selected?.let { MechanicalSealCatalog.coverOf(it) }) }
    // The catalog is searched only when query changes, and at most the first 40 hits are kept. The
    // count label below therefore reports shown hits, not all matches: if 55 models match, it
    // reads 40.
    val results = remember(query) { MechanicalSealCatalog.search(query).take(40) }

    // Each block is a separate LazyColumn item (search box, hit cards, selection block, guide), so
    // the selection block scrolls in below the hits instead of staying pinned. The width is capped
    // at 760dp on wide screens.
    LazyColumn(
        modifier = modifier
            .widthIn(max = 760.dp)
            .padding(horizontal = 8.dp, vertical = 6.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // ── جعبهٔ جستجو ──
        item {
            Card(
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.secondaryContainer)
            ) {
                Column(Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Icon(Icons.Default.Search, null, tint = MaterialTheme.colorScheme.primary)
                        Text("جستجوی سیل مکانیکی (SEAL)", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)

                    }
                    OutlinedTextField(
                        value = query,
                        onValueChange = { query = it },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                        leadingIcon = { Icon(Icons.Default.Search, null) },
                        trailingIcon = {
                            if (query.isNotBlank()) IconButton(onClick = { query = "" }) {
                                Icon(Icons.Default.Close, contentDescription = "پاک کردن")
                            }
                        },
                        placeholder = { Text("جستجو: 208، MG1، M7N، 301، 155، 120A، گرندفوس، کالپدا، سایز 25...") },
                        shape = RoundedCornerShape(12.dp)
                    )

                    Text("${results.size} مدل پیدا شد", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
                }
            }
        }

        // With zero hits, a single message card replaces the hit list. The selection block below
        // still renders, so a seal picked earlier stays visible after the search text changes.
        if (results.isEmpty()) {
            item {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = MaterialTheme.shapes.large,
                    color = MaterialTheme.colorScheme.surface,
                    border = BorderStroke(1.dp, copperPrimary.copy(alpha = 0.5f))
                ) {
                    Text(
                        "مکانیکال سیلی با این مشخصات پیدا نشد. دسته\u200cبندی یا عبارت جستجو را تغییر دهید.",
                        modifier = Modifier.padding(20.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
        } else {
            // A hit's click only sets selected. Each card compares itself with selected to draw
            // its highlight, so the highlight follows the latest click.
            items(results) { model -> SealModelCard(model, selected) { selected = model } }
        }

        // ── بخش انتخاب سیل + پیش‌نمایش بصری ──
        item {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                if (selected != null) {
                    // selected is a delegated state property, which Kotlin cannot smart-cast after
                    // the null check. The value is therefore read once with !! into a local.
                    val m = selected!!
                    Text("مواد سازگار", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge)
                    // Each compatible material shows its seat difference from the current
                    // selection, as returned by MechanicalSealCatalog.distanceMm. A null result
                    // hides the delta label on that card.
                    m.materials.forEach { mat ->
                        MaterialSelectCard(
                            material = mat,
                            dist = MechanicalSealCatalog.distanceMm(m, mat),
                            onClick = { selected = mat; MechanicalSealCatalog.previewOf(mat)?.let { onLivePreviewChange?.invoke(mat) } }
                        )
                    }
                }

                // Checked separately from the block above so the else branch can show the hint
                // text when nothing is selected.
                if (selected != null) {
                    val sel = selected!!
                    Text("پیش‌نمایش سیل — کات‌اوت (نمای مقطع) · فنر (سهراهی ۳D)", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge)
                    SelectedSealVisualPreview(sel, cover)

                    // ── کارت خلاصهٔ سیل ──
                    SelectedSealSummary(sel, cover)

                    if (onApply != null) {
                        // Keyed on sel, so the applied flag resets to false whenever a different
                        // seal becomes selected and the button is enabled again. After one tap it
                        // stays disabled for that seal.
                        var applied by remember(sel) { mutableStateOf(false) }
                        Button(
                            enabled = !applied,
                            onClick = { onApply(sel); applied = true },
                            modifier = Modifier.fillMaxWidth().height(42.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = if (applied) amberWarning else Color(0xFF1B5E20))
                        ) { Text(if (applied) "✓ اعمال شد روی سیل ${selectedTag ?: ""}" else "از این انتخاب استفاده کن", fontWeight = FontWeight.Bold) }
                    }
                } else {
                    Text("یک مدل را انتخاب کنید تا کات‌اوت (A/C/D/E/F/L1/L2) و نوع فنر (Spring / Bellows) نمایش داده شود.", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                }
            }
        }

        // راهنمای انتخاب مواد آب‌بندی — آکاردئونی، به‌صورت پیش‌فرض بسته
        item { SealMaterialGuideSection() }
    }
}

@Composable
private fun SealMaterialGuideSection() {
    // Starts false, so the guide is collapsed on first display. Clicking the title text toggles
    // it, and AnimatedVisibility animates the change.
    var expanded by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxWidth()) {
        Text(
            "راهنمای انتخاب مواد آب\u200cبندی",
            modifier = Modifier.fillMaxWidth().clickable { expanded = !expanded },
            color = pumpTealTertiary,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelLarge
        )
        AnimatedVisibility(visible = expanded) {
            Column(Modifier.padding(top = 10.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                HorizontalDivider(color = pumpTealTertiary.copy(alpha = 0.25f))
                // One bordered card per entry of materialSelectionGuides, in the catalog's order.
                // Each shows the title and limit on one row and the usage text beneath.
                MechanicalSealCatalog.materialSelectionGuides.forEach { guide ->
                    // الاستومرها با رنگ مسی، بقیه با رنگ سبزآبی
                    val accent = if (guide.isElastomer) copperPrimary else pumpTealTertiary
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = MaterialTheme.shapes.small,
                        color = MaterialTheme.colorScheme.surface,
                        border = BorderStroke(0.9.dp, accent.copy(alpha = 0.4f))
                    ) {
                        Column(
                            Modifier.padding(horizontal = 10.dp, vertical = 7.dp),
                            verticalArrangement = Arrangement.spacedBy(2.dp)
                        ) {
                            Row(
                                Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(guide.titleFa, color = accent, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
                                LtrMonoText(
                                    guide.limitFa,
                                    MaterialTheme.typography.labelSmall,
                                    MaterialTheme.colorScheme.onSurfaceVariant,
                                    FontWeight.SemiBold
                                )
                            }
                            Text(guide.usageFa, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            }
        }
    }
}

/**
 * A banner shared by SealModelCard and SelectedSealSummary, shown whenever spec.rotationSensitive
 * is true. It takes no parameters, so its wording and amber tint are identical wherever it
 * appears.
 */
@Composable
fun SealRotationWarning() {
    Surface(shape = MaterialTheme.shapes.small, color = amberWarning.copy(alpha = 0.12f)) {
        Row(
            Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            Icon(Icons.Default.Warning, null, Modifier.size(16.dp), tint = amberWarning)
            Text(
                "حساس به جهت چرخش شفت (نسخه راست\u200cگرد R یا چپ\u200cگرد L)",
                color = amberWarning,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelSmall
            )
        }
    }
}

/**
 * Wraps SelectedSealSummary in an AlertDialog. Both an outside dismiss and the close button call
 * onDismiss, so the caller decides whether the dialog stays shown. The cover is looked up again on
 * each recomposition rather than remembered.
 */
@Composable
fun SealDetailsDialog(seal: MechanicalSealCatalog.SealMaterial, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("بستن") } },
        text = { SelectedSealSummary(seal, MechanicalSealCatalog.coverOf(seal)) }
    )
}

/** One search hit: title, code, seal type and shaft sizes; the picked model gets a copper border. */
@Composable
private fun SealModelCard(
    model: MechanicalSealCatalog.SealMaterial,
    selected: MechanicalSealCatalog.SealMaterial?,
    onClick: () -> Unit
) {
    // Highlighted when this hit equals the current selection. After a compatible material is
    // picked, only a hit equal to that material, if one is listed, keeps the copper border.
    val isSelected = model == selected
    val spec = model.spec
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        border = BorderStroke(
            if (isSelected) 2.dp else 1.dp,
            if (isSelected) copperPrimary else MaterialTheme.colorScheme.outlineVariant
        )
    ) {
        Column(Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The title takes the remaining width through weight, so the code text beside it
                // keeps its full size at the row's end.
                Text(spec.titleFa, modifier = Modifier.weight(1f), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                LtrMonoText(spec.code, MaterialTheme.typography.labelLarge, copperPrimary, FontWeight.Bold)
            }
            Text(spec.sealTypeFa, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            // The shaft sizes string is printed as-is after a diameter sign, in left-to-right
            // monospace so digits and separators keep their order inside the Persian layout.
            LtrMonoText("Ø ${spec.shaftSizesMm}", MaterialTheme.typography.labelSmall, MaterialTheme.colorScheme.onSurfaceVariant)
            if (spec.rotationSensitive) SealRotationWarning()
        }
    }
}

/** Another model that fits the same housing: its code, materials and the seat difference [dist]. */
@Composable
private fun MaterialSelectCard(
    material: MechanicalSealCatalog.SealMaterial,
    dist: Double?,
    onClick: () -> Unit
) {
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.medium,
        color = MaterialTheme.colorScheme.surface,
        border = BorderStroke(1.dp, pumpTealTertiary.copy(alpha = 0.4f))
    ) {
        Row(
            Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(Modifier.weight(1f)) {
                Text("${material.spec.code} — ${material.spec.titleFa}", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge)
                Text(material.spec.materialsFa, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
            // Shown only when the catalog could compute a distance. The value is formatted by
            // WindingCalculator.formatOneDec and labelled in millimetres.
            if (dist != null) {
                LtrMonoText("Δ ${WindingCalculator.formatOneDec(dist)} mm", MaterialTheme.typography.labelSmall, pumpTealTertiary, FontWeight.SemiBold)
            }
        }
    }
}

/**
 * The seal's illustration: a plain placeholder naming its cut-away [cover] and spring type, with
 * the size table (shaft → seat) beside it.
 */
@Composable
private fun SelectedSealVisualPreview(seal: MechanicalSealCatalog.SealMaterial, cover: SealVisualKey?) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.large,
        color = MaterialTheme.colorScheme.surfaceVariant,
        border = BorderStroke(1.dp, copperPrimary.copy(alpha = 0.4f))
    ) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // The heading is the cover key's name, falling back to spec.code when the catalog has
            // no cover for this seal.
            LtrMonoText(cover?.name ?: seal.spec.code, MaterialTheme.typography.titleSmall, copperPrimary, FontWeight.Bold)
            Text("فنر: ${seal.spec.springTypeFa}", style = MaterialTheme.typography.bodySmall)
            Text("بالانس: ${seal.spec.balancedTypeFa}", style = MaterialTheme.typography.bodySmall)
            // One line per dimension row, shaft to seat, with the note in parentheses only when
            // note is non-null. For example, shaft 25 with seat 40 and no note renders "Ø 25 mm →
            // seat 40".
            seal.spec.dimensions.forEach { row ->
                LtrMonoText(
                    "Ø ${row.shaft} mm → seat ${row.seat}" + (row.note?.let { " ($it)" } ?: ""),
                    MaterialTheme.typography.labelSmall,
                    MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }
}

/** Every field of the chosen seal: type, sizes, faces, limits, pumps, uses, fitting and faults. */
@Composable
fun SelectedSealSummary(seal: MechanicalSealCatalog.SealMaterial, cover: SealVisualKey?) {
    val spec = seal.spec
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        border = BorderStroke(1.dp, pumpTealTertiary.copy(alpha = 0.5f))
    ) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(spec.titleFa, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            // With a null cover, the line still shows the code and the bullet, with nothing after
            // it.
            LtrMonoText("${spec.code} • ${cover?.name ?: ""}", MaterialTheme.typography.labelMedium, copperPrimary, FontWeight.SemiBold)
            Text(spec.equivalents, style = MaterialTheme.typography.bodySmall)
            if (spec.rotationSensitive) SealRotationWarning()
            HorizontalDivider(color = pumpTealTertiary.copy(alpha = 0.25f))
            // Label/value pairs in a fixed display order. Blank values are dropped by the filter,
            // so a seal without, for example, speed data simply omits that row instead of showing
            // an empty label.
            listOf(
                "نوع" to spec.sealTypeFa,
                "قطر شفت" to spec.shaftSizesMm,
                "فنر" to spec.springTypeFa,
                "بالانس" to spec.balancedTypeFa,
                "رویه چرخان" to spec.rotaryFacesFa,
                "رویه ثابت" to spec.stationaryFacesFa,
                "الاستومر" to spec.elastomersFa,
                "دما" to spec.tempRangeC,
                "فشار" to spec.maxPressureBar,
                "سرعت" to spec.maxSpeedMs,
                "نکته ویژه" to spec.specialNoteFa,
                "پمپ‌ها" to spec.pumpBrandsFa,
                "کاربرد" to spec.appsFa,
                "نصب" to spec.installationTipsFa,
                "عیب‌یابی" to spec.failureDiagnosisFa
            ).filter { it.second.isNotBlank() }.forEach { (label, value) ->
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The label and its value sit side by side without weights, so a long value
                    // wraps within the space left after the label.
                    Text("$label:", color = pumpTealTertiary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
                    Text(value, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}
