package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.data.ThemeMode
import com.example.domain.WindingCalculator
import com.example.ui.viewmodel.MainViewModel

/** The app's settings: the colour theme and the default current density of the wire hints. */
@Composable
fun SettingsDialog(viewModel: MainViewModel, onDismiss: () -> Unit) {
    val themeMode by viewModel.themeMode.collectAsStateWithLifecycle()
    val storedDensity by viewModel.defaultCurrentDensity.collectAsStateWithLifecycle()
    var density by remember(storedDensity) { mutableFloatStateOf(storedDensity) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("تنظیمات") },
        text = {
            Column(modifier = Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text("چگالی جریان پیش‌فرض: ${WindingCalculator.formatOneDec(density.toDouble())} A/mm²", style = MaterialTheme.typography.titleSmall)
                Slider(
                    value = density,
                    onValueChange = { density = it },
                    onValueChangeFinished = { viewModel.setDefaultCurrentDensity(density) },
                    valueRange = 3f..8f,
                    steps = 9,
                )
                Text("پوسته رنگی", style = MaterialTheme.typography.titleSmall)
                ThemeMode.entries.forEach { mode ->
                    Row(
                        modifier = Modifier.fillMaxWidth().selectable(selected = mode == themeMode, onClick = { viewModel.setThemeMode(mode) }),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        RadioButton(selected = mode == themeMode, onClick = null)
                        Text(themeLabelFa(mode))
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text("بستن") } },
    )
}

private fun themeLabelFa(mode: ThemeMode): String = when (mode) {
    ThemeMode.SYSTEM -> "هماهنگ با سیستم"
    ThemeMode.ELECTRIC_MIDNIGHT -> "نیمه‌شب الکتریک"
    ThemeMode.COPPER_SLATE_LIGHT -> "مس و سنگ لوح (روشن)"
    ThemeMode.COPPER_SLATE_DARK -> "مس و سنگ لوح (تیره)"
    ThemeMode.BLUEPRINT_INDIGO -> "نقشه نیلی"
    ThemeMode.FOREST_FIELD -> "جنگل"
    ThemeMode.AMBER_OBSIDIAN -> "کهربا و ابسیدین"
    ThemeMode.GRAPHITE_TEAL -> "گرافیت و سبزآبی"
    ThemeMode.ROYAL_VIOLET -> "بنفش سلطنتی"
    ThemeMode.CRIMSON_STEEL -> "زرشکی و فولاد"
    ThemeMode.SAGE_OLIVE -> "مریم‌گلی و زیتونی"
    ThemeMode.NEON_EMERALD -> "زمرد نئونی"
    ThemeMode.VIOLET_CARBON -> "بنفش کربنی"
}
