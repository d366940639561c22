// Stand-in for Firestore's DocumentReference (firebase-firestore, not served here): one document of the
// in-memory store. set replaces the document; update merges top-level fields into an existing document and
// fails with FirebaseFirestoreException when it is missing; delete of a missing document succeeds. Snapshot
// listeners are called synchronously: once when added, then after every write to this document.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class DocumentReference internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val path: String
) {
    val id: String
        get() = path.substringAfterLast('/')

    fun collection(collectionPath: String): CollectionReference =
        CollectionReference(firestore, FirebaseFirestore.collectionPathOf("$path/$collectionPath"))

    /**
     * Reads the store at the moment of the call; the real get may be served from server or cache
     * and completes later.
     */
    fun get(): Task<DocumentSnapshot> = Tasks.forResult(firestore.snapshotOf(path))

    fun set(data: Any): Task<Void> =
        firestore.commit(listOf(FirebaseFirestore.Write.Set(path, FirestoreData.toStoredMap(data))))

    /**
     * Keys are top-level names only; the real update reads a dotted key such as a.b as a nested
     * field path.
     */
    fun update(data: Map<String, Any>): Task<Void> =
        firestore.commit(listOf(FirebaseFirestore.Write.Update(path, FirestoreData.toStoredMap(data))))

    fun delete(): Task<Void> = firestore.commit(listOf(FirebaseFirestore.Write.Delete(path)))

    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>): ListenerRegistration =
        firestore.listen(documentPath = path, collectionPath = null) {
            listener.onEvent(firestore.snapshotOf(path), null)
        }

    override fun equals(other: Any?): Boolean =
        other is DocumentReference && other.firestore === firestore && other.path == path

    override fun hashCode(): Int = path.hashCode()

    override fun toString(): String = "DocumentReference($path)"
}
