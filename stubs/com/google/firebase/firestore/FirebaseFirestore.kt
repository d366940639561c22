// Stand-in for Cloud Firestore (firebase-firestore, not served here): a working in-memory database, one per
// process, with no server, persistence or offline cache. Documents live in a synchronized map keyed by path
// ("users/u1/profile/info"); reads return snapshots taken at call time as already-completed Tasks; writes are
// stored, then the snapshot listeners of the documents and collections (direct children only) they touched
// are called synchronously on the writing thread, each once per write or batch.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.random.Random

/**
 * There is no public getInstance here, unlike the real FirebaseFirestore; the single instance sits
 * in the internal companion.
 */
class FirebaseFirestore private constructor() {

    internal sealed class Write(val path: String) {
        class Set(path: String, val data: Map<String, Any?>) : Write(path)
        class Update(path: String, val data: Map<String, Any?>) : Write(path)
        class Delete(path: String) : Write(path)
    }

    private inner class Registration(
        val documentPath: String?,
        val collectionPath: String?,
        val deliver: () -> Unit
    ) : ListenerRegistration {
        @Volatile
        var active = true

        fun matches(writtenPath: String): Boolean =
            writtenPath == documentPath || parentOf(writtenPath) == collectionPath

        override fun remove() {
            active = false
            registrations.remove(this)
        }
    }

    private val documents = HashMap<String, Map<String, Any?>>()
    private val registrations = CopyOnWriteArrayList<Registration>()

    fun collection(collectionPath: String): CollectionReference =
        CollectionReference(this, collectionPathOf(collectionPath))

    fun batch(): WriteBatch = WriteBatch(this)

    internal fun snapshotOf(path: String): DocumentSnapshot =
        DocumentSnapshot(DocumentReference(this, path), synchronized(documents) { documents[path] })

    internal fun runQuery(query: Query): QuerySnapshot {
        val children = synchronized(documents) {
            documents.filterKeys { parentOf(it) == query.collectionPath }.toList()
        }
        val kept = children.filter { (_, fields) -> query.orders.all { (field, _) -> fields.containsKey(field) } }
        val byFields = query.orders.fold(Comparator<Pair<String, Map<String, Any?>>> { _, _ -> 0 }) { acc, (field, direction) ->
            val ascending = Comparator<Pair<String, Map<String, Any?>>> { a, b ->
                FirestoreData.compareValues(a.second[field], b.second[field])
            }
            acc.then(if (direction == Query.Direction.ASCENDING) ascending else ascending.reversed())
        }
        val idDescending = query.orders.lastOrNull()?.second == Query.Direction.DESCENDING
        val byId = Comparator<Pair<String, Map<String, Any?>>> { a, b ->
            val c = a.first.substringAfterLast('/').compareTo(b.first.substringAfterLast('/'))
            if (idDescending) -c else c
        }
        return QuerySnapshot(kept.sortedWith(byFields.then(byId)).map { (path, fields) ->
            DocumentSnapshot(DocumentReference(this, path), fields)
        })
    }

    /** Applies the writes all together (or none, when an update finds no document), then notifies. */
    internal fun commit(writes: List<Write>): Task<Void> {
        synchronized(documents) {
            val staged = LinkedHashMap<String, Map<String, Any?>?>()
            for (write in writes) {
                val current = if (staged.containsKey(write.path)) staged[write.path] else documents[write.path]
                staged[write.path] = when (write) {
                    is Write.Set -> write.data
                    is Write.Delete -> null
                    is Write.Update -> {
                        if (current == null) {
                            return Tasks.forException(
                                FirebaseFirestoreException("NOT_FOUND: No document to update: ${write.path}")
                            )
                        }
                        current + write.data
                    }
                }
            }
            for ((path, fields) in staged) {
                if (fields == null) documents.remove(path) else documents[path] = fields
            }
        }
        // Every listener on a touched document or collection is called even when its result did
        // not change, whereas the real client raises no event for an unchanged result.
        val touched = registrations.filter { registration -> writes.any { registration.matches(it.path) } }
        for (registration in touched) {
            if (registration.active) registration.deliver()
        }
        return Tasks.forResult<Void>(null)
    }

    internal fun listen(documentPath: String?, collectionPath: String?, deliver: () -> Unit): ListenerRegistration {
        val registration = Registration(documentPath, collectionPath, deliver)
        registrations.add(registration)
        deliver()
        return registration
    }

    internal companion object {
        val instance: FirebaseFirestore by lazy { FirebaseFirestore() }

        private const val AUTO_ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"

        fun newAutoId(): String = buildString {
            repeat(20) { append(AUTO_ID_CHARS[Random.nextInt(AUTO_ID_CHARS.length)]) }
        }

        private fun segmentsOf(path: String): List<String> {
            val segments = path.trim('/').split('/')
            require(segments.none { it.isEmpty() }) { "Invalid path ($path): empty segment" }
            return segments
        }

        fun collectionPathOf(path: String): String {
            val segments = segmentsOf(path)
            require(segments.size % 2 == 1) {
                "Invalid collection reference. Collection references must have an odd number of segments, " +
                    "but $path has ${segments.size}"
            }
            return segments.joinToString("/")
        }

        fun documentPathOf(path: String): String {
            val segments = segmentsOf(path)
            require(segments.size % 2 == 0) {
                "Invalid document reference. Document references must have an even number of segments, " +
                    "but $path has ${segments.size}"
            }
            return segments.joinToString("/")
        }

        fun parentOf(documentPath: String): String = documentPath.substringBeforeLast('/', "")
    }
}
