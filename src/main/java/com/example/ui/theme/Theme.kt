/*
 * Turns the stored ThemeMode into a material3 ColorScheme and installs it. Two base schemes set
 * every named role, one light and one dark. lightPalette and darkPalette copy a base and replace
 * only its primary family, background, outline and surface variant, and darkPalette also replaces
 * surface. colorSchemeFor maps each mode to a base or a copied palette. SimpichYarTheme passes
 * that scheme and the device dark setting into MaterialTheme, and the file also exposes colour
 * aliases and a monospace font family.
 */
package com.example.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import com.example.R
import com.example.data.ThemeMode

// Lower-case names the screens import for the semantic colours above.
val copperPrimary = CopperPrimary
val roseError = RoseError
val amberWarning = AmberWarning
val emeraldSuccess = EmeraldSuccess
val pumpTealTertiary = PumpTealTertiary

/**
 * Only one Font is registered, at its default weight and style, so any other weight or style asked
 * of this family has no matching file of its own.
 */
val JetBrainsMonoFontFamily = FontFamily(Font(R.font.jetbrains_mono))

/**
 * Light base that every light palette copies. Roles not named here, such as onBackground,
 * onSurface and onError, keep the lightColorScheme defaults. All three surfaceContainer roles
 * point at SurfaceVariantLight, so surfaces drawn from those container roles match surfaceVariant.
 */
private val CopperSlateLight = lightColorScheme(
    primary = CopperPrimary, onPrimary = Color.White,
    primaryContainer = CopperContainerLight, onPrimaryContainer = OnCopperContainerLight,
    secondary = SlateSecondary, onSecondary = Color.White,
    secondaryContainer = SlateContainerLight, onSecondaryContainer = OnSlateContainerLight,
    tertiary = PumpTealTertiary, onTertiary = Color.White,
    tertiaryContainer = TealContainerLight, onTertiaryContainer = OnTealContainerLight,
    background = IvoryBackground, surface = CardSurfaceLight,
    surfaceVariant = SurfaceVariantLight, outline = OutlineLight,
    surfaceContainerHighest = SurfaceVariantLight, surfaceContainerHigh = SurfaceVariantLight, surfaceContainer = SurfaceVariantLight,
    error = RoseError, errorContainer = RoseContainer,
)

/**
 * Dark counterpart of the light base, with black rather than white on-colours for primary,
 * secondary and tertiary. darkPalette copies this, so unnamed roles keep the darkColorScheme
 * defaults.
 */
private val CopperSlateDark = darkColorScheme(
    primary = CopperPrimaryLight, onPrimary = Color.Black,
    primaryContainer = CopperContainerDark, onPrimaryContainer = OnCopperContainerDark,
    secondary = SlateSecondaryDark, onSecondary = Color.Black,
    secondaryContainer = SlateContainerDark, onSecondaryContainer = OnSlateContainerDark,
    tertiary = PumpTealTertiaryLight, onTertiary = Color.Black,
    tertiaryContainer = TealContainerDark, onTertiaryContainer = OnTealContainerDark,
    background = CharcoalBackground, surface = CardSurfaceDark,
    surfaceVariant = SurfaceVariantDark, outline = OutlineDark,
    surfaceContainerHighest = SurfaceVariantDark, surfaceContainerHigh = SurfaceVariantDark, surfaceContainer = SurfaceVariantDark,
    error = RoseErrorDark, errorContainer = RoseContainerDark,
)

/** A light palette of Color.kt: its own primary family over the Copper & Slate light roles. */
private fun lightPalette(primary: Color, container: Color, onContainer: Color, background: Color, surfaceVariant: Color, outline: Color) =
    CopperSlateLight.copy(
        primary = primary, primaryContainer = container, onPrimaryContainer = onContainer,
        background = background, surfaceVariant = surfaceVariant, outline = outline,
        surfaceContainerHighest = surfaceVariant, surfaceContainerHigh = surfaceVariant, surfaceContainer = surfaceVariant,
    )

/** A dark palette of Color.kt: its own primary family over the Copper & Slate dark roles. */
private fun darkPalette(primary: Color, container: Color, onContainer: Color, background: Color, surface: Color, surfaceVariant: Color, outline: Color) =
    CopperSlateDark.copy(
        primary = primary, primaryContainer = container, onPrimaryContainer = onContainer,
        background = background, surface = surface, surfaceVariant = surfaceVariant, outline = outline,
        surfaceContainerHighest = surfaceVariant, surfaceContainerHigh = surfaceVariant, surfaceContainer = surfaceVariant,
    )

/**
 * The when has no else branch, so every ThemeMode entry must be mapped here or the file will not
 * compile. Electric Midnight reverses the dark base: primary takes the teal tone and tertiary the
 * copper tone, while tertiaryContainer stays teal.
 */
private fun colorSchemeFor(mode: ThemeMode, systemDark: Boolean): ColorScheme = when (mode) {
    // Only this branch reads systemDark. Every other mode ignores the device setting and yields
    // the same scheme in light and dark system modes.
    ThemeMode.SYSTEM -> if (systemDark) CopperSlateDark else CopperSlateLight
    // Electric cyan on the midnight charcoal of the dark roles.
    ThemeMode.ELECTRIC_MIDNIGHT -> darkPalette(PumpTealTertiaryLight, TealContainerDark, OnTealContainerDark, CharcoalBackground, CardSurfaceDark, SurfaceVariantDark, OutlineDark)
        .copy(tertiary = CopperPrimaryLight)
    // Returns the same base instance that SYSTEM returns on a light device, so the two modes look
    // identical there.
    ThemeMode.COPPER_SLATE_LIGHT -> CopperSlateLight
    ThemeMode.COPPER_SLATE_DARK -> CopperSlateDark
    // Light palettes have no surface parameter, so cards keep CardSurfaceLight, and secondary,
    // tertiary and error roles stay those of the light base.
    ThemeMode.BLUEPRINT_INDIGO -> lightPalette(BlueprintPrimary, BlueprintContainer, OnBlueprintContainer, BlueprintBackground, BlueprintSurfaceVariant, BlueprintOutline)
    ThemeMode.FOREST_FIELD -> lightPalette(ForestPrimary, ForestContainer, OnForestContainer, ForestBackground, ForestSurfaceVariant, ForestOutline)
    // Dark palettes also replace surface. For example, Amber Obsidian gets ObsidianCardSurface,
    // but it keeps the teal tertiary and the rose error of the dark base.
    ThemeMode.AMBER_OBSIDIAN -> darkPalette(AmberGoldPrimary, AmberGoldContainer, OnAmberGoldContainer, ObsidianBackground, ObsidianCardSurface, ObsidianSurfaceVariant, ObsidianOutline)
    ThemeMode.GRAPHITE_TEAL -> darkPalette(GraphitePrimary, GraphiteContainer, OnGraphiteContainer, GraphiteBackground, GraphiteCardSurface, GraphiteSurfaceVariant, GraphiteOutline)
    ThemeMode.ROYAL_VIOLET -> lightPalette(RoyalVioletPrimary, RoyalVioletContainer, OnRoyalVioletContainer, RoyalVioletBackground, RoyalVioletSurfaceVariant, RoyalVioletOutline)
    ThemeMode.CRIMSON_STEEL -> lightPalette(CrimsonSteelPrimary, CrimsonSteelContainer, OnCrimsonSteelContainer, CrimsonSteelBackground, CrimsonSteelSurfaceVariant, CrimsonSteelOutline)
    ThemeMode.SAGE_OLIVE -> lightPalette(SageOlivePrimary, SageOliveContainer, OnSageOliveContainer, SageOliveBackground, SageOliveSurfaceVariant, SageOliveOutline)
    ThemeMode.NEON_EMERALD -> darkPalette(NeonEmeraldPrimary, NeonEmeraldContainer, OnNeonEmeraldContainer, NeonEmeraldBackground, NeonEmeraldCardSurface, NeonEmeraldSurfaceVariant, NeonEmeraldOutline)
    ThemeMode.VIOLET_CARBON -> darkPalette(VioletCarbonPrimary, VioletCarbonContainer, OnVioletCarbonContainer, VioletCarbonBackground, VioletCarbonCardSurface, VioletCarbonSurfaceVariant, VioletCarbonOutline)
}

/** The app's material3 theme, coloured by the stored theme mode. */
@Composable
fun SimpichYarTheme(themeMode: ThemeMode, content: @Composable () -> Unit) {
    // isSystemInDarkTheme is read during composition, so a SYSTEM theme switches between the two
    // bases when the device configuration changes.
    MaterialTheme(colorScheme = colorSchemeFor(themeMode, isSystemInDarkTheme()), content = content)
}
