/*
 * Drives the app's Compose screens under Robolectric on a fixed phone-sized display. The tests
 * cover the dashboard's sample insert, a motor made in the editor and then searched, delivered and
 * deleted, a pump's seal step, the theme setting and the PDF dossier. A fresh random user is
 * signed in before the activity launches, so records saved by other tests stay out of view. The
 * helpers wait, type into labelled fields and press through overlays. Any step that depends on a
 * save waits for the resulting text instead of asserting at once.
 */
package com.example

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import com.example.data.JobStatus
import com.example.data.MotorCategory
import com.example.ui.screens.EditorStepTab
import com.google.firebase.auth.FirebaseAuth
import java.io.File
import java.util.UUID
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class MotorScreensTest {
    /** A user of this test alone, signed in before the app starts: the stores live for the whole process. */
    @get:Rule(order = 0) val freshUser = object : ExternalResource() {
        override fun before() = FirebaseAuth.getInstance().signInForTest(uid = "motor-" + UUID.randomUUID().toString().take(8))
        override fun after() = FirebaseAuth.getInstance().signInForTest()
    }
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule(order = 2) val prefs = PreferencesRule()

    /**
     * Polls the merged tree for up to 30 seconds until at least one node matches; saves complete
     * after the click returns, so an immediate assertion could run too early.
     */
    private fun waitFor(matcher: SemanticsMatcher) =
        compose.waitUntil(30_000) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Picks the node that accepts text and carries the label among its texts, and scrolls it into
     * view first because the editor's form runs past the screen.
     */
    private fun type(label: String, text: String) =
        compose.onNode(hasSetTextAction() and hasText(label)).performScrollTo().performTextInput(text)

    /** Presses a button even where the feedback snackbar lies over it. */
    private fun pressBelowTheSnackbar(text: String) =
        compose.onNodeWithText(text).performScrollTo().performSemanticsAction(SemanticsActions.OnClick)

    @Test
    fun theEmptyDashboardInsertsTheThreeSampleMotors() {
        compose.onNodeWithText("افزودن ۳ نمونه کارگاهی").performClick()
        waitFor(hasText("شناور ۴ اینچ ۷.۵ اسب سه‌فاز"))
        // Each motor card shows this text once, so three matches mean all three samples were
        // inserted.
        compose.onAllNodesWithText("تحویل سریع").assertCountEquals(3)
    }

    @Test
    fun aMotorMadeInTheEditorIsFoundOpenedDeliveredAndDeleted() {
        // The random suffix lets the registry search in the next part match this one motor only.
        val title = "موتور آزمایشی " + UUID.randomUUID().toString().take(4)
        compose.onNodeWithText(compose.activity.getString(R.string.action_add_motor), useUnmergedTree = true).performClick()
        type("عنوان پرونده", title)
        compose.onNodeWithText(EditorStepTab.WINDING_SLOT.titleFa).performClick()
        type("گام 1", "1-10")
        type("دور گام 1", "40")
        // The editor begins with a single step row, so adding one creates the row whose labels
        // carry index 2.
        compose.onNodeWithText("افزودن گام").performScrollTo().performClick()
        type("گام 2", "1-12")
        type("دور گام 2", "38")
        compose.onNodeWithText("ذخیره پرونده").performClick()
        // The detail joins the pitches, and separately the turns, with a comma and space in the
        // order entered: 1-10 then 1-12, 40 then 38.
        waitFor(hasText("1-10, 1-12"))
        compose.onNodeWithText("40, 38").assertExists()

        compose.onNodeWithText(compose.activity.getString(R.string.tab_registry)).performClick()
        compose.onNode(hasSetTextAction()).performTextInput(title)
        compose.onAllNodesWithText("تحویل سریع").assertCountEquals(1)
        // The search field also holds the title, so the match leaves it out and clicks the motor
        // card instead.
        compose.onNode(hasText(title) and !hasSetTextAction()).performClick()
        compose.onNodeWithText(JobStatus.DELIVERED.labelFa).performClick()
        waitFor(hasText(JobStatus.DELIVERED.labelFa) and isSelected())

        // Delete goes through the helper, then the confirmation dialog's button is clicked.
        pressBelowTheSnackbar("حذف")
        compose.onNodeWithText("حذف شود").performClick()
        // The search still holds the deleted title, so the empty-result message shows the motor is
        // gone.
        waitFor(hasText("پرونده‌ای با این جستجو و فیلترها پیدا نشد."))
    }

    @Test
    fun aSealAppliedInAPumpsThirdStepIsSavedAndShownInItsDetail() {
        compose.onNodeWithText(compose.activity.getString(R.string.action_add_motor), useUnmergedTree = true).performClick()
        compose.onNodeWithText(MotorCategory.SUBMERSIBLE.shortFa).performSemanticsAction(SemanticsActions.OnClick)
        compose.onNodeWithText(EditorStepTab.PARTS_DIAGNOSIS.titleFa).performClick()
        compose.onNode(hasSetTextAction() and hasText("جستجو: 208", substring = true)).performScrollTo().performTextInput("MG13")
        compose.onNode(hasText("MG13") and !hasSetTextAction()).performSemanticsAction(SemanticsActions.OnClick)
        // The confirm button lies further down a scrolling container; scrolling that container to
        // it brings it into the tree before it is clicked.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("از این انتخاب استفاده کن"))
        compose.onNodeWithText("از این انتخاب استفاده کن").performSemanticsAction(SemanticsActions.OnClick)
        compose.onNodeWithText("ذخیره پرونده").performClick()
        waitFor(hasText("کپی به پرونده جدید"))
        compose.onNodeWithText("MG13").assertExists()
    }

    @Test
    fun theSettingsFromTheTopBarStoreTheChosenTheme() {
        compose.onNodeWithContentDescription("تنظیمات").performClick()
        compose.onNodeWithText("جنگل").performClick()
        // The choice shows as selected once it is read back from the stored preferences.
        waitFor(hasText("جنگل") and isSelected())
    }

    @Test
    @Config(shadows = [PageCountingPdfDocument::class])
    fun theDossierPdfOfASampleHasMoreThanOnePage() {
        compose.onNodeWithText("افزودن ۳ نمونه کارگاهی").performClick()
        waitFor(hasText("موتوژن ۳ اسب ۱۴۰۰ دور"))
        compose.onNodeWithText("موتوژن ۳ اسب ۱۴۰۰ دور", useUnmergedTree = true).performClick()
        pressBelowTheSnackbar("اشتراک PDF")
        // Sharing writes into the cache's pdfs folder, and single fails unless exactly one file is
        // there.
        val pdf = File(compose.activity.cacheDir, "pdfs").listFiles()!!.single()
        // The shadowed writer emits one such line per finished page, so this count is the page
        // count.
        val pages = pdf.readLines().count { it == "/Type /Page" }
        assertTrue("pages: $pages", pages > 1)
    }
}
