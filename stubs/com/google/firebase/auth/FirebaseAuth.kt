// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which no registry here
// serves. It keeps one signed-in user per process: nobody is signed in until a credential signs
// someone in, and sign-out clears it. Results are real Play services Tasks.
package com.google.firebase.auth

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.security.MessageDigest

class FirebaseAuth private constructor() {
    fun interface AuthStateListener {
        fun onAuthStateChanged(auth: FirebaseAuth)
    }

    @Volatile
    var currentUser: FirebaseUser? = null
        private set
    private val listeners = mutableListOf<AuthStateListener>()

    /** A Google ID token signs in the account it names; an empty token is refused. */
    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        if (credential.idToken.isBlank()) {
            return Tasks.forException(IllegalArgumentException("The supplied auth credential is malformed."))
        }
        val digest = MessageDigest.getInstance("SHA-256").digest(credential.idToken.toByteArray())
        val user = FirebaseUser(digest.take(14).joinToString("") { "%02x".format(it) }, null, null, null)
        setUser(user)
        return Tasks.forResult(AuthResult(user))
    }

    fun signOut() = setUser(null)

    fun addAuthStateListener(listener: AuthStateListener) {
        synchronized(listeners) { listeners += listener }
        listener.onAuthStateChanged(this)
    }

    fun removeAuthStateListener(listener: AuthStateListener) {
        synchronized(listeners) { listeners -= listener }
    }

    private fun setUser(user: FirebaseUser?) {
        currentUser = user
        synchronized(listeners) { listeners.toList() }.forEach { it.onAuthStateChanged(this) }
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}

class FirebaseUser(val uid: String, val displayName: String?, val photoUrl: Uri?, val email: String?)

class AuthResult(val user: FirebaseUser?)

class AuthCredential internal constructor(internal val idToken: String)

object GoogleAuthProvider {
    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?): AuthCredential = AuthCredential(idToken.orEmpty())
}
