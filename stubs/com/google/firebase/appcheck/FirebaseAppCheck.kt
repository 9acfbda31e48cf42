// Stand-in for Firebase App Check (com.google.firebase:firebase-appcheck, not served by the
// registry). App Check is an attestation service that can't be had here: this accepts the factory
// the app installs and attests nothing.
package com.google.firebase.appcheck

/** Makes the attestation providers that App Check would use. */
interface AppCheckProviderFactory

class FirebaseAppCheck private constructor() {
    /**
     * The factory is dropped here; Firebase installs it and uses its providers to get App Check
     * tokens.
     */
    fun installAppCheckProviderFactory(factory: AppCheckProviderFactory) {}

    companion object {
        private val instance = FirebaseAppCheck()

        @JvmStatic
        fun getInstance(): FirebaseAppCheck = instance
    }
}
