// Stand-in for Firestore's WriteBatch (firebase-firestore, not served here): collects writes; commit applies
// them all at once, then notifies the snapshot listeners they touch. A batch can be committed once.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task

/**
 * Only set and delete are offered, while the real batch also has update and set with SetOptions.
 */
class WriteBatch internal constructor(private val firestore: FirebaseFirestore) {
    private val writes = mutableListOf<FirebaseFirestore.Write>()
    private var committed = false

    fun set(documentRef: DocumentReference, data: Any): WriteBatch = add(
        FirebaseFirestore.Write.Set(documentRef.path, FirestoreData.toStoredMap(data))
    )

    fun delete(documentRef: DocumentReference): WriteBatch = add(FirebaseFirestore.Write.Delete(documentRef.path))

    fun commit(): Task<Void> {
        val toApply = synchronized(this) {
            check(!committed) { "A write batch can no longer be used after commit() has been called." }
            committed = true
            writes.toList()
        }
        return firestore.commit(toApply)
    }

    private fun add(write: FirebaseFirestore.Write): WriteBatch {
        synchronized(this) {
            check(!committed) { "A write batch can no longer be used after commit() has been called." }
            writes.add(write)
        }
        return this
    }
}
