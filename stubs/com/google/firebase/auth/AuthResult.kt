// Stand-in for Firebase Auth's AuthResult (firebase-auth, not served here): the user a sign-in produced.
package com.google.firebase.auth

/**
 * The real AuthResult is an interface that also offers the credential and additional user info.
 */
class AuthResult(val user: FirebaseUser?)
