/*
 * Resets process-wide state between Robolectric tests. The rule empties FileProvider's static root
 * cache and clears the app's DataStore before and after each test. It does this through a helper
 * that runs the write on an IO coroutine while pumping the main looper.
 */
package com.example

import android.os.Looper
import androidx.core.content.FileProvider
import androidx.datastore.preferences.core.edit
import com.example.data.workshopDataStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Clears what outlives a test in Robolectric's process: the app's preferences (a process-wide
 * DataStore), before and after each test, and FileProvider's cache of roots, which holds the first
 * test's cache folder. A view
 * model's pending edit runs its transform on the main thread, so the clear is written from an IO
 * thread while the main looper turns: a blocking clear on the main thread would wait for it forever.
 * Declare it inside the compose rule (`@get:Rule(order = 1)`), so the edits the activity started are
 * written before the activity goes.
 */
class PreferencesRule : ExternalResource() {
    override fun before() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        clearPreferences()
    }
    override fun after() = clearPreferences()
}

/** Runs a preferences write off the main thread and turns the main looper until it is written. */
fun writePreferences(write: suspend () -> Unit) {
    val done = CoroutineScope(Dispatchers.IO).async { write() }
    // Gives up after 3000 rounds of 10 ms, about 30 seconds.
    repeat(3000) {
        if (Looper.myLooper() == Looper.getMainLooper()) shadowOf(Looper.getMainLooper()).idle()
        // getCompleted returns the write's result, or rethrows the exception the write failed
        // with.
        if (done.isCompleted) return done.getCompleted()
        Thread.sleep(10)
    }
    throw AssertionError("preferences write never finished")
}

fun clearPreferences() = writePreferences { RuntimeEnvironment.getApplication().workshopDataStore.edit { it.clear() } }
