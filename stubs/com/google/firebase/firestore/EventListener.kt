// Stand-in for Firestore's EventListener (firebase-firestore, not served here): receives snapshot events. The
// in-memory stand-in never fails, so error is always null.
package com.google.firebase.firestore

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}
