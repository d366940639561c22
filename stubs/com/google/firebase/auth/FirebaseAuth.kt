// Stand-in for Firebase Auth (firebase-auth, not served here): one process-wide signed-in user, no server.
// signInWithCredential turns the credential's ID token into a user: a token of the Google sign-in stand-in's
// form "google-id-token:<email>" gives that email, any other token no email; the uid is a stable hash of the
// account (the email, else the token), so the same account always gets the same uid. A blank or missing ID
// token fails with FirebaseAuthException. Auth-state listeners are called synchronously on the calling
// thread: once when added, then after every sign-in and every sign-out.
package com.google.firebase.auth

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class FirebaseAuth private constructor() {

    fun interface AuthStateListener {
        fun onAuthStateChanged(auth: FirebaseAuth)
    }

    @Volatile
    private var user: FirebaseUser? = null
    private val listeners = CopyOnWriteArrayList<AuthStateListener>()

    val currentUser: FirebaseUser?
        get() = user

    fun addAuthStateListener(listener: AuthStateListener) {
        listeners.add(listener)
        listener.onAuthStateChanged(this)
    }

    fun removeAuthStateListener(listener: AuthStateListener) {
        listeners.remove(listener)
    }

    fun signOut() {
        user = null
        notifyListeners()
    }

    /**
     * The returned task is already complete on return, unlike the real call, which completes after
     * a server round trip.
     */
    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        val token = credential.idToken
        if (token.isNullOrBlank()) {
            return Tasks.forException(FirebaseAuthException("The supplied auth credential has no ID token."))
        }
        val email = token.takeIf { it.startsWith(GOOGLE_TOKEN_PREFIX) }
            ?.removePrefix(GOOGLE_TOKEN_PREFIX)?.takeIf { it.isNotBlank() }
        val accountKey = credential.provider + ":" + (email ?: token)
        val signedIn = FirebaseUser(
            UUID.nameUUIDFromBytes(accountKey.toByteArray(Charsets.UTF_8)).toString().replace("-", ""),
            email
        )
        user = signedIn
        notifyListeners()
        return Tasks.forResult(AuthResult(signedIn))
    }

    private fun notifyListeners() {
        // CopyOnWriteArrayList iterates over a snapshot, so listeners may add or remove listeners meanwhile.
        for (listener in listeners) listener.onAuthStateChanged(this)
    }

    /**
     * There is no public getInstance here, unlike the real FirebaseAuth; the instance is reached
     * only through Firebase.auth.
     */
    internal companion object {
        private const val GOOGLE_TOKEN_PREFIX = GoogleSignIn.DERIVED_ID_TOKEN_PREFIX

        val instance: FirebaseAuth by lazy { FirebaseAuth() }
    }
}
