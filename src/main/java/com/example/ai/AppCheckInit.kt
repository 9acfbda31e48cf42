package com.example.ai

import android.content.Context
import android.content.Intent
import android.util.Log
import com.example.BuildConfig
import com.google.firebase.FirebaseApp
import com.google.firebase.appcheck.FirebaseAppCheck
import com.google.firebase.appcheck.debug.DebugAppCheckProviderFactory
import com.google.firebase.appcheck.recaptcha.RecaptchaAppCheckProviderFactory

private const val TAG = "AppCheckInit"
private const val RECAPTCHA_SITE_KEY_RES = "recaptcha_site_key"
private const val DEBUG_TOKEN_EXTRA = "FIREBASE_APPCHECK_DEBUG_TOKEN"
private const val DEBUG_STORE_PREFIX = "com.google.firebase.appcheck.debug.store."
private const val DEBUG_SECRET_KEY = "com.google.firebase.appcheck.debug.DEBUG_SECRET"

/**
 * Centrally configures Firebase App Check providers.
 * Installs the Debug provider in debug builds, seeding the debug secret from the intent extra
 * when one is provided, or the ReCaptcha provider otherwise.
 */
fun configureAppCheck(context: Context, intent: Intent?) {
    // Any failure is only logged, leaving App Check without an installed provider while the caller
    // carries on.
    try {
        // Initialize FirebaseApp if not already initialized
        if (FirebaseApp.getApps(context).isEmpty()) {
            // Without this, FirebaseApp.getInstance() and FirebaseAppCheck.getInstance() below
            // would throw when no default app exists yet.
            FirebaseApp.initializeApp(context)
        }

        if (BuildConfig.DEBUG) {
            // Read debug token from intent extra and seed it into debug store prefs
            val debugToken = intent?.getStringExtra(DEBUG_TOKEN_EXTRA)
            // A missing or empty extra leaves any previously stored secret untouched.
            if (!debugToken.isNullOrEmpty()) {
                val appInstance = FirebaseApp.getInstance()
                // The preferences file name is keyed by this app's persistence key, so it matches
                // the store for the default FirebaseApp only.
                val persistenceKey = appInstance.persistenceKey
                val prefs = context.getSharedPreferences(
                    DEBUG_STORE_PREFIX + persistenceKey,
                    Context.MODE_PRIVATE
                )
                // commit() rather than apply() writes synchronously, so the secret is on disk
                // before the debug factory is installed below.
                prefs.edit().putString(DEBUG_SECRET_KEY, debugToken).commit()
                Log.d(TAG, "App Check debug secret configured successfully.")
            } else {
                Log.w(TAG, "No debug token found in Intent extra.")
            }

            // Install debug provider factory
            val factory = DebugAppCheckProviderFactory.getInstance()
            FirebaseAppCheck.getInstance().installAppCheckProviderFactory(factory)
            Log.d(TAG, "DebugAppCheckProviderFactory installed.")
        } else {
            // Release builds: load ReCaptcha site key from resources
            val resId = context.resources.getIdentifier(
                RECAPTCHA_SITE_KEY_RES,
                "string",
                context.packageName
            )
            // getIdentifier returns 0 when no such resource exists, so a missing key is logged and
            // no provider is installed.
            if (resId != 0) {
                val siteKey = context.getString(resId)
                // A blank key is rejected rather than passed to the ReCaptcha factory.
                if (siteKey.isNotBlank()) {
                    val factory = RecaptchaAppCheckProviderFactory.getInstance(siteKey)
                    FirebaseAppCheck.getInstance().installAppCheckProviderFactory(factory)
                    Log.d(TAG, "RecaptchaAppCheckProviderFactory installed.")
                } else {
                    Log.e(TAG, "recaptcha_site_key resource string is blank.")
                }
            } else {
                Log.e(TAG, "recaptcha_site_key string resource not found in package.")
            }
        }
    } catch (e: Exception) {
        Log.e(TAG, "Failed to initialize Firebase App Check", e)
    }
}
