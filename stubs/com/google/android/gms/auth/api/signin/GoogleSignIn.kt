// Stand-in for Google sign-in's GoogleSignIn (play-services-auth, not served here).
// The account picker answers the sign-in intent with a result intent whose extras carry the chosen account:
//   EXTRA_EMAIL ("email")        the account's email;
//   EXTRA_ID_TOKEN ("id_token")  its ID token, optional: when absent the token is "google-id-token:" + email,
//                                so the same account always gives the same token.
// A null intent, or one with neither extra (non-blank), means no account was chosen: the task fails with
// ApiException(Status(CommonStatusCodes.CANCELED)).
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object GoogleSignIn {
    /** Action of the intent that opens the account picker. */
    const val ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN"

    /** Result-intent extra: the chosen account's email. */
    const val EXTRA_EMAIL = "email"

    /** Result-intent extra: the chosen account's ID token (optional). */
    const val EXTRA_ID_TOKEN = "id_token"

    /** Prefix of the ID token derived from the email when the picker gives none. */
    const val DERIVED_ID_TOKEN_PREFIX = "google-id-token:"

    @JvmStatic
    fun getClient(activity: Activity, options: GoogleSignInOptions): GoogleSignInClient =
        GoogleSignInClient(options)

    /**
     * Builds the account from the two plain string extras alone, with no check on the token,
     * whereas the real library reads an account object that the sign-in activity put in the
     * intent.
     */
    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val email = data?.getStringExtra(EXTRA_EMAIL)?.takeIf { it.isNotBlank() }
        val idToken = data?.getStringExtra(EXTRA_ID_TOKEN)?.takeIf { it.isNotBlank() }
            ?: email?.let { DERIVED_ID_TOKEN_PREFIX + it }
        if (idToken == null) {
            return Tasks.forException(ApiException(Status(CommonStatusCodes.CANCELED)))
        }
        return Tasks.forResult(GoogleSignInAccount(idToken, email))
    }
}
