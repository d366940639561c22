// Stand-in for Firebase Auth's AuthCredential (firebase-auth, not served here): the provider's tokens, made by
// GoogleAuthProvider.getCredential and read by FirebaseAuth.signInWithCredential.
package com.google.firebase.auth

/**
 * Concrete here and holding the tokens itself, while the real AuthCredential is abstract.
 */
class AuthCredential internal constructor(
    val provider: String,
    internal val idToken: String?,
    internal val accessToken: String?
) {
    override fun toString(): String = "AuthCredential(provider=$provider)"
}
