// Stand-in for Firebase Auth's FirebaseUser (firebase-auth, not served here): the signed-in user's uid and email.
package com.google.firebase.auth

/**
 * The real FirebaseUser is abstract and also carries a name, photo and providers.
 */
class FirebaseUser(val uid: String, val email: String?) {
    override fun equals(other: Any?): Boolean = other is FirebaseUser && other.uid == uid && other.email == email
    override fun hashCode(): Int = uid.hashCode()
    override fun toString(): String = "FirebaseUser(uid=$uid, email=$email)"
}
