/*
 * Signs a user in with Google through Credential Manager and Firebase Auth, and signs them out
 * again. signInGoogle first checks Google Play services, then resolves the server client id and
 * requests a Google ID token credential. If that request fails for any reason other than the user
 * cancelling, it retries once with the Sign in with Google option. handleSignIn checks the
 * credential type and hands the token to firebaseAuthWithGoogle, which turns the Firebase Task
 * into a Result. Every failure comes back as a Result.failure holding a SignInException with a
 * localized message, and reportFailure sends it to analytics and Crashlytics.
 */
package dev.ralvirex.frames.ui.activities.base

import android.app.Activity
import android.content.Context
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.Credential
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.GetCredentialProviderConfigurationException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GoogleApiAvailabilityLight
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.crashlytics.FirebaseCrashlytics
import dev.ralvirex.frames.R
import dev.ralvirex.frames.ui.Analytics
import dev.ralvirex.frames.utils.ReleaseSafeLog
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.cancellation.CancellationException

class GoogleAuthUiHelper(private val context: Context,
                         private val firebaseAuth: FirebaseAuth = FirebaseAuth.getInstance()) {

    /**
     * Looks the client id up by resource name at runtime first, then falls back to the compiled
     * R.string entry. Values are trimmed, and blank ones are skipped. If both are blank, the
     * thrown SignInException is caught by the outer catch in signInGoogle, where
     * userFriendlyMessage passes its message through unchanged.
     */
    private fun resolveServerClientId(): String {
        val resourceId = context.resources.getIdentifier(
            "default_web_client_id",
            "string",
            context.packageName
        )
        // getIdentifier returns 0 when no string resource has that name.
        if (resourceId != 0) {
            val generatedValue = context.getString(resourceId).trim()
            if (generatedValue.isNotEmpty()) return generatedValue
        }

        val manifestValue = context.getString(R.string.default_web_client_id).trim()
        if (manifestValue.isNotEmpty()) return manifestValue

        throw SignInException(context.getString(R.string.google_sign_in_config_missing))
    }

    /**
     * Returns null when nobody is signed in in Firebase; otherwise maps the Firebase user's uid,
     * name and photo URL into UserData.
     */
    fun getCurrentUser(): UserData? {
        val firebaseUser = firebaseAuth.currentUser ?: return null
        return UserData(firebaseUser.uid, firebaseUser.displayName, firebaseUser.photoUrl?.toString())
    }

    fun isUserSignedIn(): Boolean = firebaseAuth.currentUser != null

    /**
     * Returns null when Play services is usable. Otherwise it builds an error whose message tells
     * whether the problem can be resolved by the user (update required) or not (unavailable).
     */
    private fun getSignInPrerequisiteError(): SignInException? {
        val availability = GoogleApiAvailability.getInstance()
        val status = availability.isGooglePlayServicesAvailable(
            context,
            GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE
        )
        if (status == ConnectionResult.SUCCESS) return null

        // A resolution dialog can only be shown from an Activity, and getErrorDialog may return
        // null, hence the safe call.
        if (context is Activity && availability.isUserResolvableError(status)) {
            availability.getErrorDialog(context, status, 1001)?.show()
        }

        val message = if (availability.isUserResolvableError(status)) {
            R.string.google_play_services_update_required_for_sign_in
        } else {
            R.string.google_play_services_unavailable_for_sign_in
        }
        return SignInException(context.getString(message))
    }

    /**
     * The whole body runs inside runCatching, so a failure while reporting never breaks the
     * sign-in flow. Because runCatching is inline, the return exits reportFailure itself. For
     * example, a user cancellation is logged to analytics with isCancellation true and never
     * reaches Crashlytics.
     */
    private fun reportFailure(stage: String, throwable: Throwable, isCancellation: Boolean = false) {
        runCatching {
            // simpleName is empty for anonymous classes, so "Unknown" is used instead.
            val exceptionType = throwable::class.java.simpleName.ifEmpty { "Unknown" }
            Analytics.logSignInFailure(stage, exceptionType, isCancellation)
            if (isCancellation) return

            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.setCustomKey("sign_in_stage", stage)
            crashlytics.recordException(throwable)
        }
    }

    /**
     * Bridges the Firebase Task callbacks into a suspending call that resumes exactly once with a
     * Result.
     */
    private suspend fun firebaseAuthWithGoogle(idToken: String): Result<UserData> =
        suspendCancellableCoroutine { continuation ->
            val authCredential = GoogleAuthProvider.getCredential(idToken, null)

            // The complete listener returns early for a canceled task and leaves it to the
            // canceled listener to resume. Resuming from both listeners would resume the
            // continuation twice.
            firebaseAuth.signInWithCredential(authCredential)
                .addOnCompleteListener { task ->
                    if (task.isCanceled) return@addOnCompleteListener
                    if (task.isSuccessful) {
                        val authResult = task.result
                        val user = authResult?.user

                        if (user != null) {
                            ReleaseSafeLog.d(TAG, "Firebase sign-in success: ${user.uid}")
                            val userData = UserData(
                                user.uid,
                                user.displayName,
                                user.photoUrl?.toString()
                            )
                            continuation.resume(Result.success(userData))
                        } else {
                            val message = context.getString(R.string.google_firebase_user_missing)
                            continuation.resume(Result.failure(Exception(message)))
                        }
                    } else {
                        // task.exception can be null on failure, so a generic sign-in-failed
                        // message stands in.
                        val error = task.exception ?: Exception(context.getString(R.string.google_firebase_sign_in_failed))
                        reportFailure(STAGE_FIREBASE, error)
                        continuation.resume(Result.failure(error))
                    }
                }
                .addOnCanceledListener {
                    continuation.resume(
                        Result.failure(
                            SignInException(
                                context.getString(R.string.google_sign_in_canceled)
                            )
                        )
                    )
                }
        }

    /**
     * Steps run in a fixed order: prerequisite check, client id, primary credential request (with
     * fallback), token handling. Each early failure skips the steps after it.
     */
    suspend fun signInGoogle(): Result<UserData> {
        return try {
            // The return inside let leaves signInGoogle, so no credential request is made when
            // Play services is missing.
            getSignInPrerequisiteError()?.let { error ->
                reportFailure(STAGE_PRECONDITION, error)
                return Result.failure(error)
            }

            val credentialManager = CredentialManager.create(context)
            ReleaseSafeLog.d(TAG, "signInGoogle")

            val serverClientId = resolveServerClientId()

            val googleIdOption = GetGoogleIdOption.Builder()
                .setServerClientId(serverClientId)
                .build()

            val request: GetCredentialRequest = GetCredentialRequest.Builder()
                .addCredentialOption(googleIdOption)
                .build()

            // A user cancellation of the primary request returns at once and never triggers the
            // fallback. If the fallback request throws, the exception goes to the outer catch.
            val credentialResponse =
                try {
                    credentialManager.getCredential(
                        context = context,
                        request = request
                    )
                } catch (e: GetCredentialCancellationException) {
                    reportFailure(STAGE_CREDENTIAL, e, isCancellation = true)
                    return Result.failure(
                        SignInException(
                            context.getString(R.string.google_sign_in_canceled),
                            e
                        )
                    )
                } catch (e: Exception) {
                    // Coroutine cancellation is rethrown so it is not treated as a failed request
                    // or retried through the fallback.
                    if (e is CancellationException) throw e
                    ReleaseSafeLog.w(TAG, "Primary credential request failed. Falling back to SignInWithGoogle.", e)
                    reportFailure(STAGE_CREDENTIAL_PRIMARY, e)
                    val fallbackRequest = GetCredentialRequest.Builder()
                        .addCredentialOption(
                            GetSignInWithGoogleOption.Builder(serverClientId).build()
                        )
                        .build()
                    credentialManager.getCredential(
                        context = context,
                        request = fallbackRequest
                    )
                }

            // Success is logged to analytics only when the Firebase step also succeeds.
            handleSignIn(credentialResponse.credential).also { result ->
                if (result.isSuccess) Analytics.logSignInSuccess()
            }
        } catch (e: Exception) {
            // Rethrows coroutine cancellation. Anything else, including errors from
            // resolveServerClientId or the fallback request, is reported under the credential
            // stage and wrapped with a user-facing message.
            if (e is CancellationException) throw e
            ReleaseSafeLog.e(TAG, "Google sign-in failed", e)
            // This is true when the user cancels the fallback request, so that cancellation also
            // skips Crashlytics.
            reportFailure(STAGE_CREDENTIAL, e, isCancellation = e is GetCredentialCancellationException)
            Result.failure(SignInException(userFriendlyMessage(e), e))
        }
    }

    /**
     * Accepts only a CustomCredential of the Google ID token type. A parse failure from createFrom
     * maps to the read-failed message, and any other credential type maps to the unavailable
     * message.
     */
    private suspend fun handleSignIn(credential: Credential): Result<UserData> {
        if (credential is CustomCredential &&
            credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL
        ) {
            val googleIdTokenCredential = runCatching {
                GoogleIdTokenCredential.createFrom(credential.data)
            }.getOrElse {
                return Result.failure(
                    SignInException(
                        context.getString(R.string.google_sign_in_read_credential_failed),
                        it
                    )
                )
            }

            return firebaseAuthWithGoogle(googleIdTokenCredential.idToken)
        } else {
            ReleaseSafeLog.w(TAG, "Credential is not of type Google ID!")
            return Result.failure(
                SignInException(
                    context.getString(R.string.google_sign_in_credential_unavailable)
                )
            )
        }
    }

    /**
     * Signs out of Firebase first and only logs any error it throws. Clearing the credential state
     * then runs with a time limit.
     */
    suspend fun signOut() {
        try {
            firebaseAuth.signOut()
            ReleaseSafeLog.d(TAG, "Signed out successfully")
        } catch (e: Exception) {
            ReleaseSafeLog.e(TAG, "Sign out failed", e)
        }

        // A null result means the timeout elapsed before the credential state was cleared
        val cleared = withTimeoutOrNull(CLEAR_CREDENTIAL_STATE_TIMEOUT_MS) {
            // Failures from clearCredentialState are logged and kept inside the Result, so signOut
            // does not throw because of them.
            runCatching {
                val clearRequest = ClearCredentialStateRequest()
                CredentialManager.create(context)
                    .clearCredentialState(clearRequest)
            }.onFailure { error ->
                ReleaseSafeLog.w(TAG, "Clearing credential state failed", error)
            }
        }
        if (cleared == null) {
            ReleaseSafeLog.w(TAG, "Clearing credential state timed out")
        }
    }

    /**
     * Maps an exception to a localized message. Specific exception types are matched before the
     * message-text checks, so a NoCredentialException gets the no-account message even though it
     * is also a GetCredentialException.
     */
    private fun userFriendlyMessage(throwable: Throwable): String {
        // A null message becomes empty, so both text checks fail and the generic message is used.
        val fallbackMessage = throwable.message.orEmpty()
        return when (throwable) {
            is SignInException -> throwable.message
            is GetCredentialCancellationException -> context.getString(R.string.google_sign_in_canceled)
            is NoCredentialException -> context.getString(R.string.google_no_account_for_sign_in)
            is GetCredentialProviderConfigurationException -> context.getString(R.string.google_sign_in_provider_unavailable)

            else -> {
                // The "unsupported" check applies only to GetCredentialException and runs first.
                // For example, a GetCredentialException whose message contains both "unsupported"
                // and "network" gets the not-supported message. The network check below applies to
                // any exception type.
                if (throwable is GetCredentialException &&
                    fallbackMessage.contains("unsupported", ignoreCase = true)
                ) {
                    context.getString(R.string.google_sign_in_not_supported)
                } else if (fallbackMessage.contains("network", ignoreCase = true) ||
                    fallbackMessage.contains("unable to resolve host", ignoreCase = true)
                ) {
                    context.getString(R.string.google_sign_in_network_issue)
                } else {
                    context.getString(R.string.google_sign_in_generic_failed)
                }
            }
        }
    }

    /**
     * message is overridden as a non-null String, which is why userFriendlyMessage can return it
     * directly.
     */
    class SignInException(override val message: String, throwable: Throwable? = null) : Exception(message, throwable)

    /**
     * The stage strings tag each failure in analytics and are set as the Crashlytics key
     * sign_in_stage.
     */
    companion object {
        private const val TAG = "GoogleAuthUiHelper"
        private const val STAGE_CREDENTIAL = "credential"
        private const val STAGE_CREDENTIAL_PRIMARY = "credential_primary"
        private const val STAGE_FIREBASE = "firebase"
        private const val STAGE_PRECONDITION = "precondition"
        /**
         * Upper limit for clearCredentialState during signOut: 3000 ms, that is, 3 seconds.
         */
        private const val CLEAR_CREDENTIAL_STATE_TIMEOUT_MS = 3000L
    }
}
