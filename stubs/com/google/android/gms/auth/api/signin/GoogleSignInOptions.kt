// Stand-in for Google sign-in's GoogleSignInOptions (play-services-auth, not served here): only records what
// the app asks for (an ID token for a server client id, the email); the stand-in's account picker is the host's part.
package com.google.android.gms.auth.api.signin

class GoogleSignInOptions private constructor(
    internal val serverClientId: String?,
    internal val emailRequested: Boolean
) {
    class Builder(options: GoogleSignInOptions) {
        private var serverClientId: String? = options.serverClientId
        private var emailRequested: Boolean = options.emailRequested

        fun requestIdToken(serverClientId: String): Builder {
            this.serverClientId = serverClientId
            return this
        }

        fun requestEmail(): Builder {
            emailRequested = true
            return this
        }

        fun build(): GoogleSignInOptions = GoogleSignInOptions(serverClientId, emailRequested)
    }

    companion object {
        /**
         * Requests nothing here, whereas the real default asks for the user id and basic profile.
         */
        @JvmField
        val DEFAULT_SIGN_IN: GoogleSignInOptions = GoogleSignInOptions(null, false)
    }
}
