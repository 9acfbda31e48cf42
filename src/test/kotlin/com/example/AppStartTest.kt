package com.example

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule(order = 1) val prefs = PreferencesRule()

    @Test
    fun startShowsTheTabRowWithTheFirstTabSelected() {
        topTabs.forEach { compose.onNodeWithText(compose.activity.getString(it.labelRes)).assertExists() }
        compose.onNodeWithText(compose.activity.getString(R.string.tab_dashboard)).assertIsSelected()
    }
}
