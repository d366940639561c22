// Stand-in for Firebase Auth's FirebaseAuthException (firebase-auth, not served here): why a sign-in failed.
package com.google.firebase.auth

import com.google.firebase.FirebaseException

/**
 * The real class also takes an error code, read back with getErrorCode.
 */
class FirebaseAuthException(message: String) : FirebaseException(message)
