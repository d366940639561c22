// Stand-in for Google sign-in's GoogleSignInAccount (play-services-auth, not served here): the account the
// picker returned, as read by GoogleSignIn.getSignedInAccountFromIntent.
package com.google.android.gms.auth.api.signin

/**
 * Only the ID token and email are kept; the real account also carries an id, names and a photo.
 */
class GoogleSignInAccount internal constructor(
    val idToken: String?,
    val email: String?
) {
    override fun toString(): String = "GoogleSignInAccount(email=$email)"
}
