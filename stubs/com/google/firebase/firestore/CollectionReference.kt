// Stand-in for Firestore's CollectionReference (firebase-firestore, not served here): a collection in the
// in-memory store. document() makes a reference with a new id of 20 random letters and digits.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class CollectionReference internal constructor(firestore: FirebaseFirestore, path: String) :
    Query(firestore, path, emptyList()) {

    val id: String
        get() = collectionPath.substringAfterLast('/')

    fun document(): DocumentReference = document(FirebaseFirestore.newAutoId())

    fun document(documentPath: String): DocumentReference =
        DocumentReference(firestore, FirebaseFirestore.documentPathOf("$collectionPath/$documentPath"))

    /**
     * The document is stored before add returns and the task is already complete; the real add
     * completes only once the server acknowledges.
     */
    fun add(data: Any): Task<DocumentReference> {
        val ref = document()
        firestore.commit(listOf(FirebaseFirestore.Write.Set(ref.path, FirestoreData.toStoredMap(data))))
        return Tasks.forResult(ref)
    }

    override fun toString(): String = "CollectionReference($collectionPath)"
}
