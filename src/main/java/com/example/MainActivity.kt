/*
 * Launch activity that, in onCreate, configures App Check from itself and its intent, enables
 * edge-to-edge drawing, then sets the shared root composable.
 */
package com.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.example.ai.configureAppCheck

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // App Check is configured before any content is set.
        configureAppCheck(this, intent)
        enableEdgeToEdge()
        setContent(content = ComposableSingletonsMainActivity.appContent)
    }
}
