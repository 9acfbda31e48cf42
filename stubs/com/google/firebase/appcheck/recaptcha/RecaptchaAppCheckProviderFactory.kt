// Stand-in for Firebase App Check's reCAPTCHA provider (not served by the registry): a factory
// holding the site key, which the stand-in FirebaseAppCheck accepts.
package com.google.firebase.appcheck.recaptcha

import com.google.firebase.appcheck.AppCheckProviderFactory

class RecaptchaAppCheckProviderFactory private constructor(val siteKey: String) : AppCheckProviderFactory {
    companion object {
        @JvmStatic
        fun getInstance(siteKey: String): RecaptchaAppCheckProviderFactory = RecaptchaAppCheckProviderFactory(siteKey)
    }
}
