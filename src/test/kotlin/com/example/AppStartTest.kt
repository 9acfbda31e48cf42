/*
 * Starts MainActivity under Robolectric on a fixed phone-sized screen and checks the top tab row
 * and a round trip from the dashboard. The rules run in order: the user rule signs in first, then
 * the activity launches, then the preferences rule applies, so the app opens already signed in.
 * After each test, signInForTest runs again with no arguments.
 */
package com.example

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.google.firebase.auth.FirebaseAuth
import java.util.UUID
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AppStartTest {
    /** A user of this test alone, signed in before the app starts: the stores live for the whole process. */
    @get:Rule(order = 0) val freshUser = object : ExternalResource() {
        // The random eight-character suffix keeps this test's stored data apart from other tests'
        // users.
        override fun before() = FirebaseAuth.getInstance().signInForTest(uid = "start-" + UUID.randomUUID().toString().take(8))
        override fun after() = FirebaseAuth.getInstance().signInForTest()
    }
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule(order = 2) val prefs = PreferencesRule()

    @Test
    fun startShowsTheTabRowWithTheFirstTabSelected() {
        topTabs.forEach { compose.onNodeWithText(compose.activity.getString(it.labelRes)).assertExists() }
        compose.onNodeWithText(compose.activity.getString(R.string.tab_dashboard)).assertIsSelected()
    }

    @Test
    fun theDashboardTabLeavesADetailAndATopBarScreen() {
        val sample = "موتوژن ۳ اسب ۱۴۰۰ دور"
        compose.onNodeWithText("افزودن ۳ نمونه کارگاهی").performClick()
        // Samples appear asynchronously, so the click waits up to 30 seconds for the sample's
        // title.
        compose.waitUntil(30_000) { compose.onAllNodesWithText(sample).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(sample, useUnmergedTree = true).performClick()
        compose.onNodeWithContentDescription("اشتراک").performClick()
        // Pressing the dashboard tab from the deeper screen must bring back the dashboard's own
        // content.
        compose.onNodeWithText(compose.activity.getString(R.string.tab_dashboard)).performClick()
        compose.onNodeWithText("کارهای در جریان").assertExists()
    }
}
