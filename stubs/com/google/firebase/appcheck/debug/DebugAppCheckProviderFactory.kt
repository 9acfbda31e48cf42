// Stand-in for Firebase App Check's debug provider (firebase-appcheck-debug, not served by the
// registry): a factory object the stand-in FirebaseAppCheck accepts.
package com.google.firebase.appcheck.debug

import com.google.firebase.appcheck.AppCheckProviderFactory

/**
 * Creates no debug provider here, unlike Firebase's factory.
 */
class DebugAppCheckProviderFactory private constructor() : AppCheckProviderFactory {
    companion object {
        private val instance = DebugAppCheckProviderFactory()

        @JvmStatic
        fun getInstance(): DebugAppCheckProviderFactory = instance
    }
}
