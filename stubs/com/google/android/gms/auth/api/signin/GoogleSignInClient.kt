// Stand-in for Google sign-in's GoogleSignInClient (play-services-auth, not served here): hands out the intent
// that opens the account picker (action GoogleSignIn.ACTION_SIGN_IN, no component: the host resolves it) and
// signs out, which here has nothing to clear and always succeeds.
package com.google.android.gms.auth.api.signin

import android.content.Intent
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class GoogleSignInClient internal constructor(internal val options: GoogleSignInOptions) {
    /**
     * Carries none of the options, unlike the real intent, which passes them to the sign-in
     * activity.
     */
    val signInIntent: Intent
        get() = Intent(GoogleSignIn.ACTION_SIGN_IN)

    fun signOut(): Task<Void> = Tasks.forResult<Void>(null)
}
