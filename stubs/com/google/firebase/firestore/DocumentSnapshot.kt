// Stand-in for Firestore's DocumentSnapshot (firebase-firestore, not served here): one document's fields as they
// were when the snapshot was taken (null fields: the document did not exist). Values come back as stored:
// whole numbers as Long, other numbers as Double, dates as java.util.Date, maps and lists as copies. Field
// names are top-level names (no dotted paths). getString/getDate throw RuntimeException for a value of
// another type, as the real client does.
package com.google.firebase.firestore

import java.util.Date

class DocumentSnapshot internal constructor(
    val reference: DocumentReference,
    private val fields: Map<String, Any?>?
) {
    val id: String
        get() = reference.id

    /** A copy of all fields, or null when the document does not exist. */
    val data: Map<String, Any?>?
        get() = fields?.let { FirestoreData.copyMap(it) }

    fun exists(): Boolean = fields != null

    operator fun get(field: String): Any? = FirestoreData.copyValue(fields?.get(field))

    /**
     * getString and getDate are the only typed getters here; the real snapshot also has getLong,
     * getDouble, getBoolean, getTimestamp and more.
     */
    fun getString(field: String): String? = typed(field, String::class.java)

    fun getDate(field: String): Date? = typed<Date>(field, Date::class.java)?.let { Date(it.time) }

    fun <T> toObject(valueType: Class<T>): T? =
        fields?.let { FirestoreData.toObject(it, valueType, id) }

    private fun <T> typed(field: String, type: Class<T>): T? {
        val value = fields?.get(field) ?: return null
        if (!type.isInstance(value)) {
            throw RuntimeException("Field '$field' is not a ${type.name}")
        }
        return type.cast(value)
    }

    override fun toString(): String = "DocumentSnapshot(path=${reference.path}, data=$fields)"
}
