package com.example

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.example.data.CommercialDefaults
import com.google.firebase.auth.FirebaseAuth
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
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
 * saves a screenshot to target/screen-<route>.png. The admin panel's start signs in as the admin.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartApp {
    private val route = System.getProperty("route")?.takeIf { it.isNotBlank() } ?: topTabs.first().route

    @get:Rule(order = 0) val admin = object : ExternalResource() {
        override fun before() {
            if (route == Routes.ADMIN_SALES) FirebaseAuth.getInstance().signInForTest("admin", CommercialDefaults.ADMIN_EMAIL)
        }
        override fun after() = FirebaseAuth.getInstance().signInForTest()
    }
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule(order = 2) val prefs = PreferencesRule()

    @Test
    fun start() {
        topTabs.firstOrNull { it.route == route }?.let { tab ->
            compose.onAllNodesWithText(compose.activity.getString(tab.labelRes))[0].performClick()
        }
        val topBarAction = mapOf(
            Routes.GUIDE to "راهنما", Routes.SUBSCRIPTION to "اشتراک", Routes.APP_UPDATE to "اشتراک",
            Routes.SUPPORT to "پشتیبانی", Routes.ADMIN_SALES to "مدیریت فروش",
        )[route]
        topBarAction?.let { compose.onNodeWithContentDescription(it).performClick() }
        if (route == Routes.APP_UPDATE) {
            compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("نسخه برنامه و به‌روزرسانی"))
            compose.onNodeWithText("نسخه برنامه و به‌روزرسانی").performClick()
        }
        // The editor opens from the add-motor button; the detail is the first sample motor's.
        if (route == "editor") compose.onNodeWithText(compose.activity.getString(R.string.action_add_motor), useUnmergedTree = true).performClick()
        if (route == "detail") {
            val insert = "افزودن ۳ نمونه کارگاهی"
            val sample = "موتوژن ۳ اسب ۱۴۰۰ دور"
            if (compose.onAllNodesWithText(insert).fetchSemanticsNodes().isNotEmpty()) compose.onNodeWithText(insert).performClick()
            compose.waitUntil(10_000) { compose.onAllNodesWithText("تحویل سریع").fetchSemanticsNodes().size == 3 }
            compose.onNodeWithText(sample, useUnmergedTree = true).performClick()
        }
        compose.waitForIdle()

        fun texts(node: SemanticsNode): List<String> =
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap(::texts)
        println("== route: $route")
        texts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach(::println)

        val view = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screen-$route.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: ${file.absolutePath}")
    }
}
