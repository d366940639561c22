// Stand-in for Firebase Auth's GoogleAuthProvider (firebase-auth, not served here): wraps a Google ID token
// (and access token) into an AuthCredential.
package com.google.firebase.auth

object GoogleAuthProvider {
    const val PROVIDER_ID = "google.com"

    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?): AuthCredential =
        AuthCredential(PROVIDER_ID, idToken, accessToken)
}
