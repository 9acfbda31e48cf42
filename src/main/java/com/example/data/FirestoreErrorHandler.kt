package com.example.data

import android.util.Log
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestoreException
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.CancellationException

/**
 * Builds a JSON description of the failure with the signed-in user's details, logs it, and returns
 * the same string.
 */
fun handleFirestoreError(
    exception: Throwable,
    operationType: OperationType,
    path: String?
): String {
    // Traverse causality chain to find the original raw FirebaseFirestoreException
    val rootError = generateSequence(exception) { it.cause }
        .firstOrNull { it is FirebaseFirestoreException }
        ?: generateSequence(exception) { it.cause }
            .firstOrNull { it !is CancellationException }
        ?: exception

    val auth = FirebaseAuth.getInstance()
    val currentUser = auth.currentUser

    // With no signed-in user, providerInfo becomes an empty array and the user fields are null.
    val providerInfoList = currentUser?.providerData?.map { profile ->
        JSONObject().apply {
            put("providerId", profile.providerId)
            put("email", profile.email)
        }
    } ?: emptyList<JSONObject>()

    val authInfoJson = JSONObject().apply {
        put("userId", currentUser?.uid)
        put("email", currentUser?.email)
        put("emailVerified", currentUser?.isEmailVerified)
        put("tenantId", currentUser?.tenantId)
        put("providerInfo", JSONArray(providerInfoList))
    }

    val errorInfoJson = JSONObject().apply {
        // Falls back to toString() when the root error has no message, so the field is never null.
        put("error", rootError.message ?: rootError.toString())
        put("operationType", operationType.value)
        put("path", path)
        put("authInfo", authInfoJson)
    }

    val jsonString = errorInfoJson.toString()
    Log.e("FirestoreError", "Firestore Error: $jsonString")
    return jsonString
}

/** [handleFirestoreError] called on the failure itself. */
@JvmName("handleFirestoreErrorOn")
fun Throwable.handleFirestoreError(operationType: OperationType, path: String?): String =
    handleFirestoreError(this, operationType, path)

/**
 * True for a permission-denied error once nobody is signed in: listeners still open while the
 * session ends fail that way, and there is nothing to report.
 */
fun Throwable.shouldSuppressPermissionDeniedDuringSessionTeardown(): Boolean =
    this is FirebaseFirestoreException &&
        code == FirebaseFirestoreException.Code.PERMISSION_DENIED &&
        FirebaseAuth.getInstance().currentUser == null

/** A message for the user: denied access and an unreachable server in their own words, else [fallback]. */
fun Throwable.humanFirestoreMessage(fallback: String): String =
    when ((this as? FirebaseFirestoreException)?.code) {
        FirebaseFirestoreException.Code.PERMISSION_DENIED -> "دسترسی به این بخش مجاز نیست."
        FirebaseFirestoreException.Code.UNAVAILABLE -> "اتصال به سرور برقرار نشد؛ اینترنت را بررسی کنید."
        else -> fallback
    }
