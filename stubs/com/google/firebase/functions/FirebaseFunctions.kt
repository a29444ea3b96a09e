// Stand-in for Cloud Functions for Firebase (com.google.firebase:firebase-functions), which no
// registry here serves. The app's callables run here against the Auth and Firestore stand-ins:
// purchase verification has no Play Store behind it, so it always answers "not premium";
// deleteAccountData removes the signed-in user's documents. Results are real Play services Tasks.
package com.google.firebase.functions

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore

class FirebaseFunctions private constructor() {
    fun getHttpsCallable(name: String) = HttpsCallableReference(name)

    companion object {
        private val instance = FirebaseFunctions()

        @JvmStatic
        fun getInstance(): FirebaseFunctions = instance
    }
}

class HttpsCallableReference internal constructor(private val name: String) {
    fun call(): Task<HttpsCallableResult> = call(null)

    fun call(data: Any?): Task<HttpsCallableResult> = when (name) {
        "verifyPurchase" -> Tasks.forResult(HttpsCallableResult(mapOf("isPremium" to false, "entitlementType" to "none")))
        "verifyGuestEntitlement" -> Tasks.forResult(HttpsCallableResult(mapOf("status" to "inactive")))
        "deleteAccountData" -> {
            val uid = FirebaseAuth.getInstance().currentUser?.uid
            if (uid == null) {
                Tasks.forException(FirebaseFunctionsException("The function must be called while authenticated.", FirebaseFunctionsException.Code.UNAUTHENTICATED, null))
            } else {
                FirebaseFirestore.getInstance().deleteTree("users/$uid")
                Tasks.forResult(HttpsCallableResult(mapOf("success" to true)))
            }
        }
        else -> Tasks.forException(FirebaseFunctionsException("NOT_FOUND", FirebaseFunctionsException.Code.NOT_FOUND, null))
    }
}

class HttpsCallableResult internal constructor(val data: Any?)

class FirebaseFunctionsException(message: String, val code: Code, val details: Any?) : Exception(message) {
    enum class Code { NOT_FOUND, UNAUTHENTICATED }
}
