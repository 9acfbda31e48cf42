/*
 * Exercises the in-app guide opened from its toolbar icon, filtering its chapters by search text.
 * One test checks that a matching chapter's button moves the tab row to the finance tab. The other
 * checks that text matching no chapter shows the empty message.
 */
package com.example

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class GuideScreenTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()
    /**
     * Ordered inside the compose rule: its setup runs after the activity rule's, and its teardown
     * runs before it.
     */
    @get:Rule(order = 1) val prefs = PreferencesRule()

    private val firstChapterTitle = "ثبت پرونده الکتروموتور، پمپ و انبار سیم"

    private fun openGuideAndSearch(text: String) {
        compose.onNodeWithContentDescription("راهنما").performClick()
        // The first chapter is visible before searching, so its absence later comes from the
        // filter.
        compose.onNodeWithText(firstChapterTitle).assertExists()
        // The search box is the only editable node here, so no further matcher is needed.
        compose.onNode(hasSetTextAction()).performTextInput(text)
    }

    @Test
    fun searchKeepsTheOneMatchingChapterWhoseButtonOpensItsFeature() {
        openGuideAndSearch("لیانا")
        compose.onNodeWithText(firstChapterTitle).assertDoesNotExist()
        compose.onNodeWithText("فاکتور چاپی ۵ قالبه، چک، اقساط و مشتریان").assertExists()
        compose.onNodeWithText("ورود به بخش فاکتور و مالی").performScrollTo().performClick()
        // The chapter's button leaves the guide and selects the finance tab.
        compose.onNodeWithText(compose.activity.getString(R.string.tab_finance)).assertIsSelected()
    }

    @Test
    fun searchMatchingNothingShowsTheEmptyState() {
        openGuideAndSearch("ترانسفورماتور")
        compose.onNodeWithText(firstChapterTitle).assertDoesNotExist()
        compose.onNodeWithText("موردی با این جستجو در آموزش پیدا نشد").assertExists()
    }
}
