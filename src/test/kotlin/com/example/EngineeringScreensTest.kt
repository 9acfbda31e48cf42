/*
 * Exercises the engineering and diagrams tabs of MainActivity through Compose UI tests under
 * Robolectric, on a fixed phone-sized screen. Each test starts from the tab row and moves by
 * visible labels. Results are checked as on-screen text, and editable fields are found by their
 * text. The shared stator map is read back from the intent Robolectric records instead of being
 * sent.
 */
package com.example

import android.content.Intent
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The engineering and diagrams tabs as a user reaches them from the app's tab row. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class EngineeringScreensTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()
    /**
     * A higher order puts this rule inside the compose rule, so its setup runs after the activity
     * rule's and its teardown runs before it.
     */
    @get:Rule(order = 1) val prefs = PreferencesRule()

    private fun openTab(labelRes: Int) = compose.onNodeWithText(compose.activity.getString(labelRes)).performClick()
    /**
     * hasText also matches a field's label. A field found by its label keeps matching after edits,
     * while one found by its value, such as "0.25", stops matching once that value is replaced.
     */
    private fun field(text: String) = compose.onNode(hasSetTextAction() and hasText(text))

    @Test
    fun wireTableRowOpensTheConverterWhichComputesTypedInput() {
        openTab(R.string.tab_engineering)
        compose.onNodeWithText("جداول").performClick()
        // Pressing a table row switches to the calculator sub-tab with that diameter already
        // filled in.
        compose.onNodeWithText("Ø 0.25 mm").performClick()
        compose.onNodeWithText("محاسبات").assertIsSelected()
        field("0.25").assertExists()
        // Cross-section from diameter: π × 0.125² ≈ 0.0491, shown to three decimals. For 1.00 mm,
        // π × 0.5² ≈ 0.785.
        compose.onNodeWithText("0.049 mm²").assertExists()

        field("0.25").performTextReplacement("1.00")
        compose.onNodeWithText("0.785 mm²").assertExists()
        compose.onNodeWithText("AWG 18 • SWG 19").assertExists()
    }

    @Test
    fun outputLeadToolWarnsOnlyWhenTheWireIsUnread() {
        openTab(R.string.tab_engineering)
        compose.onNodeWithText("محاسبات").performClick()
        compose.onNodeWithText("سیم افشان خروجی").performScrollTo().performClick()
        field("2x0.85").assertExists()
        compose.onNodeWithText("سیم لاکی خوانده نشد").assertDoesNotExist()
        field("2x0.85").performTextReplacement("abc")
        // The warning appears only once the text can no longer be read as a wire spec; the default
        // value raised none.
        compose.onNodeWithText("سیم لاکی خوانده نشد").assertExists()
    }

    @Test
    fun terminalPresetShowsItsChecklistAndTheStatorDesignIsSharedWithItsLeadSlots() {
        openTab(R.string.tab_diagrams)
        compose.onNodeWithText("تخته کلم و سربندی").performClick()
        compose.onNodeWithText("مثلث (Δ)").performClick()
        // performScrollTo fails when the node is missing, so this line also checks that the delta
        // preset lists its three terminal pairs.
        compose.onNodeWithText("۳ پل مسی عمودی: (W2-U1)، (U2-V1) و (V2-W1)").performScrollTo()

        compose.onNodeWithText("طراحی پیشرفته شیار و کلاف").performScrollTo().performClick()
        field("شیار").performTextReplacement("24")
        compose.onNodeWithText("نقشه 24 شیار • 4 قطب").assertExists()
        field("شیار").performTextReplacement("36")
        field("قطب").performTextReplacement("4")
        compose.onNodeWithText("اشتراک‌گذاری نقشه").performScrollTo().performClick()

        val chooser = shadowOf(compose.activity).nextStartedActivity
        val summary = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // 36 slots over 4 poles gives 9 slots per pole, or 180 electrical degrees. So 120° is 6
        // slots, and the starts fall on slots 1, 7 and 13.
        listOf("U1 (شیار 1)", "V1 (شیار 7)", "W1 (شیار 13)").forEach { assertTrue(it, summary.contains("شروع $it")) }
    }
}
