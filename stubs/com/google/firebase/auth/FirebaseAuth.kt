// Stand-in for Firebase Auth (com.google.firebase:firebase-auth, not served by the registry).
// Sign-in is a service that can't be had here: one local user is signed in from the start, an
// ordinary account with a verified e-mail that is not the workshop's admin address. Only a test's
// own call to signInForTest changes the user.
package com.google.firebase.auth

import com.google.firebase.Firebase

/** A signed-in identity's profile as one provider knows it. */
interface UserInfo {
    val providerId: String
    val email: String?
}

class FirebaseUser internal constructor(
    val uid: String,
    override val email: String?,
    val displayName: String?,
    val isEmailVerified: Boolean
) : UserInfo {
    override val providerId: String get() = "firebase"

    /** The local user belongs to no tenant. */
    val tenantId: String? get() = null

    /**
     * Only the user itself, with provider id firebase; Firebase also lists an entry for each
     * linked sign-in provider.
     */
    val providerData: List<UserInfo> get() = listOf(this)
}

class FirebaseAuth private constructor() {
    @Volatile
    var currentUser: FirebaseUser? = FirebaseUser(DEFAULT_UID, DEFAULT_EMAIL, DEFAULT_NAME, true)
        private set

    /** For tests: signs in as the given user; with no arguments, as the default local user again. */
    fun signInForTest(
        uid: String = DEFAULT_UID,
        email: String = DEFAULT_EMAIL,
        displayName: String? = DEFAULT_NAME,
        emailVerified: Boolean = true
    ) {
        currentUser = FirebaseUser(uid, email, displayName, emailVerified)
    }

    companion object {
        private const val DEFAULT_UID = "local-user"
        private const val DEFAULT_EMAIL = "user@workshop.example"
        private const val DEFAULT_NAME = "کاربر کارگاه"
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}

val Firebase.auth: FirebaseAuth
    get() = FirebaseAuth.getInstance()
