/*
 * Launches MainActivity with an intent shaped by the route system property. It then navigates to
 * that route by clicking a tab, a top-bar icon or a button. After the screen settles, it prints
 * every text in the semantics tree depth first and saves a rendered screenshot of the decor view.
 * The preferences rule sits inside the compose rule, so stored settings are cleared around the
 * run.
 */
package com.example

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.navigation.NavController
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start command (Robolectric is its host): `mvn -B test -Dtest=StartApp -Droute=finance`.
 * Starts MainActivity, opens the route's tab (default: the first tab; the guide, subscription,
 * support and admin panel from the top bar, the app update from the subscription screen; the editor
 * from the add-motor button; the detail of a sample motor), prints the texts on the screen and
 * saves a screenshot to target/screen-<route>.png. The admin panel opens for the
 * default local user, an ordinary account, so it shows the lock.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartApp {
    /**
     * A missing or blank property falls back to the first tab's route.
     */
    private val route = System.getProperty("route")?.takeIf { it.isNotBlank() } ?: topTabs.first().route

    /** The admin panel has no tab, and no top-bar action for an ordinary account: it opens as a navigation deep link. */
    private val startIntent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java).apply {
        // Navigation gives a route's destination the hash code of this android-app URI as its id,
        // and the deep link leads to the last id in the array.
        if (route == Routes.ADMIN_SALES) putExtra(NavController.KEY_DEEP_LINK_IDS, intArrayOf(0, "android-app://androidx.navigation/$route".hashCode()))
    }
    /**
     * The compose rule is built over a scenario rule so the custom intent is used; onActivity runs
     * its block before returning, so the lateinit is set when it is read.
     */
    @get:Rule(order = 1) val compose = AndroidComposeTestRule(ActivityScenarioRule<MainActivity>(startIntent)) { rule ->
        lateinit var activity: MainActivity
        rule.scenario.onActivity { activity = it }
        activity
    }
    @get:Rule(order = 2) val prefs = PreferencesRule()

    @Test
    fun start() {
        // Index 0 takes the first node with the tab's label, since the same text can show more
        // than once on screen.
        topTabs.firstOrNull { it.route == route }?.let { tab ->
            compose.onAllNodesWithText(compose.activity.getString(tab.labelRes))[0].performClick()
        }
        val topBarAction = mapOf(
            Routes.GUIDE to "راهنما", Routes.SUBSCRIPTION to "اشتراک", Routes.APP_UPDATE to "اشتراک",
            Routes.SUPPORT to "پشتیبانی",
        )[route]
        topBarAction?.let { compose.onNodeWithContentDescription(it).performClick() }
        // The update screen has no top-bar icon of its own: it is reached from inside the
        // subscription screen by scrolling to its entry and clicking it.
        if (route == Routes.APP_UPDATE) {
            compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("نسخه برنامه و به‌روزرسانی"))
            compose.onNodeWithText("نسخه برنامه و به‌روزرسانی").performClick()
        }
        // The editor opens from the add-motor button; the detail is the first sample motor's.
        if (route == "editor") compose.onNodeWithText(compose.activity.getString(R.string.action_add_motor), useUnmergedTree = true).performClick()
        if (route == "detail") {
            val insert = "افزودن ۳ نمونه کارگاهی"
            val sample = "موتوژن ۳ اسب ۱۴۰۰ دور"
            // The insert is clicked only when its button is shown, so a dashboard that already
            // holds records is used as it is.
            if (compose.onAllNodesWithText(insert).fetchSemanticsNodes().isNotEmpty()) compose.onNodeWithText(insert).performClick()
            compose.waitUntil(30_000) { compose.onAllNodesWithText("تحویل سریع").fetchSemanticsNodes().size == 3 }
            compose.onNodeWithText(sample, useUnmergedTree = true).performClick()
        }
        compose.waitForIdle()

        // Collects a node's own texts before its children's, depth first, so the printed order
        // follows the tree.
        fun texts(node: SemanticsNode): List<String> =
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap(::texts)
        println("== route: $route")
        // The unmerged tree keeps each text on its own node rather than folded into a parent.
        texts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach(::println)

        val view = compose.activity.window.decorView
        // The decor view is drawn into a bitmap of its own size; the native graphics mode makes
        // this real rendering.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screen-$route.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: ${file.absolutePath}")
    }
}
