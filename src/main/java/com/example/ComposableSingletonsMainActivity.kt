/*
 * Keeps Compose content lambdas as values of one object, so each lambda is created once rather
 * than on every recomposition. Four are icon and label slots for add-motor and add-invoice
 * actions, and appContent is the root that MainActivity hands to setContent. appContent builds
 * WorkshopPreferences, collects its theme mode as state, and wraps AppRoot in SimpichYarTheme,
 * passing that same preferences object down.
 */
package com.example

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.data.ThemeMode
import com.example.data.WorkshopPreferences
import com.example.ui.theme.SimpichYarTheme

object ComposableSingletonsMainActivity {
  /**
   * A null content description means accessibility services announce nothing for this icon.
   */
  internal val addMotorIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Add,
            contentDescription = null,
        )
    }

  internal val addMotorText: @Composable () -> Unit = {
        Text(stringResource(R.string.action_add_motor))
    }

  internal val addInvoiceIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Add,
            contentDescription = null,
        )
    }

  internal val addInvoiceText: @Composable () -> Unit = {
        Text(stringResource(R.string.action_add_invoice))
    }

  // Root content: builds the preferences once per context and themes the app from the stored theme mode.
  internal val appContent: @Composable () -> Unit = {
        val context = LocalContext.current
        val prefs = remember (context) {
            // Built from the application context so it does not hold the Activity, and remember
            // keyed on context keeps one instance across recompositions.
            WorkshopPreferences(context.applicationContext)
        }
        val themeMode by
            prefs.themeMode
                .collectAsStateWithLifecycle(initialValue = ThemeMode.SYSTEM)
        SimpichYarTheme(
            themeMode = themeMode,
        ) {
            AppRoot(
                prefs = prefs,
            )
        }
    }
}
