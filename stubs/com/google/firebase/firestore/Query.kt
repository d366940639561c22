// Stand-in for Firestore's Query (firebase-firestore, not served here): the direct children of one collection,
// optionally ordered. Ordering compares values of one type (Number, Date, String, Boolean); values of
// different types are ordered null < Boolean < Number < Date < String < others; documents lacking an ordered
// field are left out, ties are broken by document id (in the direction of the last orderBy), and with no
// orderBy documents come by id. Snapshot listeners are called synchronously: once when added, then after
// every write to a direct child of the collection.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val collectionPath: String,
    internal val orders: List<Pair<String, Direction>>
) {
    enum class Direction { ASCENDING, DESCENDING }

    @JvmOverloads
    fun orderBy(field: String, direction: Direction = Direction.ASCENDING): Query =
        Query(firestore, collectionPath, orders + (field to direction))

    fun get(): Task<QuerySnapshot> = Tasks.forResult(firestore.runQuery(this))

    fun addSnapshotListener(listener: EventListener<QuerySnapshot>): ListenerRegistration =
        firestore.listen(documentPath = null, collectionPath = collectionPath) {
            // The listener is called synchronously on the writing thread, while the real client
            // delivers events asynchronously, on the main thread by default.
            listener.onEvent(firestore.runQuery(this), null)
        }
}
