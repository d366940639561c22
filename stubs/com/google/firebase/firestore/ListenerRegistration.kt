// Stand-in for Firestore's ListenerRegistration (firebase-firestore, not served here): stops a snapshot listener.
package com.google.firebase.firestore

interface ListenerRegistration {
    fun remove()
}
