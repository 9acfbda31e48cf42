// Stand-in for Firebase App Check's reCAPTCHA provider (not served by the registry): a factory
// object the stand-in FirebaseAppCheck accepts.
package com.google.firebase.appcheck.recaptcha

import com.google.firebase.appcheck.AppCheckProviderFactory

class RecaptchaAppCheckProviderFactory private constructor() : AppCheckProviderFactory {
    companion object {
        /**
         * siteKey is ignored here; Firebase uses it for reCAPTCHA.
         */
        @JvmStatic
        fun getInstance(siteKey: String): RecaptchaAppCheckProviderFactory = RecaptchaAppCheckProviderFactory()
    }
}
