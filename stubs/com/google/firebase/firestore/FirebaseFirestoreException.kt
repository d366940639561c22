// Stand-in for Firestore's FirebaseFirestoreException (firebase-firestore, not served here): why a read or
// write failed (here only an update of a missing document).
package com.google.firebase.firestore

import com.google.firebase.FirebaseException

/**
 * Unlike the real class, this exception carries only a message and no error code.
 */
class FirebaseFirestoreException(message: String) : FirebaseException(message)
