/*
 * Declares opaque Compose color constants, grouped into ten numbered palettes followed by semantic
 * status colors and a neutral set. Each value is a packed ARGB literal whose top byte 0xFF sets
 * full opacity. The constants hold no state, and several reuse the same literal under different
 * names. Only the first palette gives its containers separate light and dark pairs; palettes 2 to
 * 10 define one set each.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

// 1. Copper & Slate
val CopperPrimary = Color(0xFFB85214)
val CopperPrimaryLight = Color(0xFFF0883E)
val CopperContainerLight = Color(0xFFFFEDE0)
val OnCopperContainerLight = Color(0xFF3A1400)
val CopperContainerDark = Color(0xFF5A2606)
val OnCopperContainerDark = Color(0xFFFFDBCB)

val SlateSecondary = Color(0xFF1E293B)
val SlateSecondaryDark = Color(0xFFCBD5E1)
val SlateContainerLight = Color(0xFFE2E8F0)
val OnSlateContainerLight = Color(0xFF0F172A)
val SlateContainerDark = Color(0xFF283548)
/**
 * Same literal as SlateContainerLight, so the light container fill also serves as dark-mode text.
 * Each is a separate val, so editing one leaves the other unchanged.
 */
val OnSlateContainerDark = Color(0xFFE2E8F0)

val PumpTealTertiary = Color(0xFF0E7490)
val PumpTealTertiaryLight = Color(0xFF38BDF8)
val TealContainerLight = Color(0xFFCFFAFE)
val OnTealContainerLight = Color(0xFF083344)
val TealContainerDark = Color(0xFF0C4A6E)
val OnTealContainerDark = Color(0xFFE0F2FE)

val IvoryBackground = Color(0xFFF7F5F0)
val CardSurfaceLight = Color(0xFFFFFFFF)
val SurfaceVariantLight = Color(0xFFECE8DF)
val OutlineLight = Color(0xFFD6D0C4)

val CharcoalBackground = Color(0xFF0D1117)
val CardSurfaceDark = Color(0xFF161B22)
val SurfaceVariantDark = Color(0xFF212833)
val OutlineDark = Color(0xFF30363D)

// 2. Blueprint Indigo
val BlueprintPrimary = Color(0xFF1D4ED8)
val BlueprintContainer = Color(0xFFDBEAFE)
val OnBlueprintContainer = Color(0xFF1E3A8A)
val BlueprintBackground = Color(0xFFF3F6FC)
val BlueprintSurfaceVariant = Color(0xFFE3EAF6)
val BlueprintOutline = Color(0xFFC4D1E6)

// 3. Forest Field
val ForestPrimary = Color(0xFF0F766E)
val ForestContainer = Color(0xFFCCFBF1)
val OnForestContainer = Color(0xFF134E4A)
val ForestBackground = Color(0xFFF2F7F5)
val ForestSurfaceVariant = Color(0xFFE1ECE8)
val ForestOutline = Color(0xFFC1D6CE)

// 4. Amber & Obsidian
val AmberGoldPrimary = Color(0xFFF59E0B)
/**
 * Shares its literal with AmberContainerDark, and OnAmberGoldContainer shares its literal with
 * AmberContainer.
 */
val AmberGoldContainer = Color(0xFF451A03)
val OnAmberGoldContainer = Color(0xFFFEF3C7)
val ObsidianBackground = Color(0xFF110F0D)
/**
 * Palettes 4, 5, 9 and 10 define a CardSurface; palettes 2, 3, 6, 7 and 8 define only a
 * Background.
 */
val ObsidianCardSurface = Color(0xFF1C1814)
val ObsidianSurfaceVariant = Color(0xFF2A231C)
val ObsidianOutline = Color(0xFF42372C)

// 5. Graphite Teal
val GraphitePrimary = Color(0xFF38BDF8)
/**
 * GraphiteContainer and OnGraphiteContainer repeat TealContainerDark and OnTealContainerDark.
 * GraphitePrimary repeats PumpTealTertiaryLight, and GraphiteSurfaceVariant repeats
 * SlateSecondary.
 */
val GraphiteContainer = Color(0xFF0C4A6E)
val OnGraphiteContainer = Color(0xFFE0F2FE)
val GraphiteBackground = Color(0xFF0B1120)
val GraphiteCardSurface = Color(0xFF131C31)
val GraphiteSurfaceVariant = Color(0xFF1E293B)
val GraphiteOutline = Color(0xFF334155)

// 6. Royal Violet
val RoyalVioletPrimary = Color(0xFF6D28D9)
val RoyalVioletContainer = Color(0xFFEDE9FE)
val OnRoyalVioletContainer = Color(0xFF3B0764)
val RoyalVioletBackground = Color(0xFFF8F6FC)
val RoyalVioletSurfaceVariant = Color(0xFFECE7F6)
val RoyalVioletOutline = Color(0xFFD5CBE8)

// 7. Crimson Steel
val CrimsonSteelPrimary = Color(0xFFBE123C)
val CrimsonSteelContainer = Color(0xFFFFE4E6)
val OnCrimsonSteelContainer = Color(0xFF4C0519)
val CrimsonSteelBackground = Color(0xFFF9F7F8)
val CrimsonSteelSurfaceVariant = Color(0xFFF0EAEC)
val CrimsonSteelOutline = Color(0xFFDECED3)

// 8. Sage Olive
val SageOlivePrimary = Color(0xFF4D7C0F)
val SageOliveContainer = Color(0xFFECFCCB)
val OnSageOliveContainer = Color(0xFF1A2E05)
val SageOliveBackground = Color(0xFFF6F8F3)
val SageOliveSurfaceVariant = Color(0xFFE8EDE2)
val SageOliveOutline = Color(0xFFCDD8C0)

// 9. Neon Emerald
val NeonEmeraldPrimary = Color(0xFF10B981)
val NeonEmeraldContainer = Color(0xFF064E3B)
val OnNeonEmeraldContainer = Color(0xFFD1FAE5)
val NeonEmeraldBackground = Color(0xFF071310)
val NeonEmeraldCardSurface = Color(0xFF0D1F1A)
val NeonEmeraldSurfaceVariant = Color(0xFF142E27)
val NeonEmeraldOutline = Color(0xFF234B40)

// 10. Violet Carbon
val VioletCarbonPrimary = Color(0xFFA78BFA)
/**
 * Same literal as OnRoyalVioletContainer.
 */
val VioletCarbonContainer = Color(0xFF3B0764)
val OnVioletCarbonContainer = Color(0xFFF3E8FF)
val VioletCarbonBackground = Color(0xFF0E0B1A)
val VioletCarbonCardSurface = Color(0xFF17132B)
val VioletCarbonSurfaceVariant = Color(0xFF231E3D)
val VioletCarbonOutline = Color(0xFF39315E)

// Semantic colors
val EmeraldSuccess = Color(0xFF15803D)
val EmeraldContainer = Color(0xFFDCFCE7)
val EmeraldSuccessDark = Color(0xFF4ADE80)
val EmeraldContainerDark = Color(0xFF14532D)

val AmberWarning = Color(0xFFB45309)
val AmberContainer = Color(0xFFFEF3C7)
val AmberWarningDark = Color(0xFFFBBF24)
val AmberContainerDark = Color(0xFF451A03)

/**
 * RoseError, RoseContainer and RoseContainerDark repeat CrimsonSteelPrimary, CrimsonSteelContainer
 * and OnCrimsonSteelContainer. Editing that palette leaves these error colors unchanged.
 */
val RoseError = Color(0xFFBE123C)
val RoseContainer = Color(0xFFFFE4E6)
val RoseErrorDark = Color(0xFFFB7185)
val RoseContainerDark = Color(0xFF4C0519)

// Aluminum
val AluminumSilver = Color(0xFF64748B)
val AluminumContainerLight = Color(0xFFF1F5F9)
/**
 * Same literal as SlateSecondary and GraphiteSurfaceVariant.
 */
val AluminumContainerDark = Color(0xFF1E293B)
