// Part of the in-memory Firestore stand-in (firebase-firestore is not served here): how written data is stored
// and read back, and how stored values compare in ordered queries.
// Stored values: null, String, Boolean, Long (from whole numbers), Double (other numbers), java.util.Date,
// DocumentReference, and copied Map<String, Any?> / List<Any?> of those. An object (neither Map nor list) is
// stored as a map of its classes' non-static, non-transient declared fields by Java field name; a field
// marked @DocumentId is left out and a null field marked @ServerTimestamp is stored as the write time.
// toObject builds the class through its no-arg constructor and sets each field that has a stored value of the
// same name (numbers converted to the field's type; lists, maps and nested objects through their generic
// types), the @DocumentId field from the document id; other stored fields are ignored.
package com.google.firebase.firestore

import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType
import java.util.Date
import kotlin.reflect.KClass

internal object FirestoreData {

    fun toStoredMap(data: Any): Map<String, Any?> {
        val stored = encode(data)
        require(stored is Map<*, *>) { "Invalid data. Data must be a Map or a custom object, but it was ${data.javaClass.name}" }
        @Suppress("UNCHECKED_CAST")
        return stored as Map<String, Any?>
    }

    /**
     * Arrays, Chars and Maps with non-String keys are stored here as lists, one-character strings
     * and toString keys, where the real Firestore mapper rejects them.
     */
    private fun encode(value: Any?): Any? = when (value) {
        null, is String, is Boolean, is DocumentReference -> value
        is Byte, is Short, is Int, is Long -> (value as Number).toLong()
        is Number -> value.toDouble()
        is Char -> value.toString()
        is Date -> Date(value.time)
        is Enum<*> -> value.name
        is Map<*, *> -> LinkedHashMap<String, Any?>().apply {
            for ((k, v) in value) put(k.toString(), encode(v))
        }
        is Iterable<*> -> value.map { encode(it) }
        else -> if (value.javaClass.isArray) {
            List(java.lang.reflect.Array.getLength(value)) { encode(java.lang.reflect.Array.get(value, it)) }
        } else {
            encodeObject(value)
        }
    }

    /**
     * This reads declared fields, private ones too, by Java field name, while the real mapper uses
     * public getters and fields, so a Kotlin Boolean property isDone is stored as done there but
     * as isDone here.
     */
    private fun encodeObject(obj: Any): Map<String, Any?> {
        val result = LinkedHashMap<String, Any?>()
        for (field in fieldsOf(obj.javaClass)) {
            if (field.isAnnotationPresent(DocumentId::class.java)) continue
            val value = field.get(obj)
            result[field.name] = if (value == null && field.isAnnotationPresent(ServerTimestamp::class.java)) {
                // This is the client clock when the data is encoded, not a time the server
                // assigns.
                Date()
            } else {
                encode(value)
            }
        }
        return result
    }

    fun copyMap(map: Map<String, Any?>): Map<String, Any?> = LinkedHashMap<String, Any?>().apply {
        for ((k, v) in map) put(k, copyValue(v))
    }

    fun copyValue(value: Any?): Any? = when (value) {
        is Date -> Date(value.time)
        is Map<*, *> -> LinkedHashMap<Any?, Any?>().apply { for ((k, v) in value) put(k, copyValue(v)) }
        is List<*> -> value.mapTo(ArrayList()) { copyValue(it) }
        else -> value
    }

    fun <T> toObject(fields: Map<String, Any?>, type: Class<T>, documentId: String?): T {
        val instance = try {
            type.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        } catch (e: NoSuchMethodException) {
            throw RuntimeException("Class ${type.name} does not define a no-argument constructor.", e)
        }
        for (field in fieldsOf(type)) {
            if (field.isAnnotationPresent(DocumentId::class.java)) {
                // Only String fields get the id here, while the real client also fills a
                // DocumentReference field.
                if (documentId != null && field.type == String::class.java) field.set(instance, documentId)
                continue
            }
            if (!fields.containsKey(field.name)) continue
            val value = fields[field.name]
            if (value == null && field.type.isPrimitive) continue
            field.set(instance, convert(value, field.genericType, "${type.simpleName}.${field.name}"))
        }
        return instance
    }

    private fun convert(value: Any?, target: Type, where: String): Any? {
        if (value == null) return null
        val raw = rawClass(target)
        fun fail(): Nothing =
            throw RuntimeException("Could not deserialize $where: cannot convert ${value.javaClass.name} to ${raw.name}")
        return when {
            raw == Any::class.java -> copyValue(value)
            raw == String::class.java -> value as? String ?: fail()
            raw.isBoxOf(Boolean::class) -> value as? Boolean ?: fail()
            raw.isBoxOf(Double::class) -> (value as? Number ?: fail()).toDouble()
            raw.isBoxOf(Float::class) -> (value as? Number ?: fail()).toFloat()
            raw.isBoxOf(Long::class) -> (value as? Number ?: fail()).toLong()
            // Whole numbers out of Int range are truncated here, where the real client throws.
            raw.isBoxOf(Int::class) -> (value as? Number ?: fail()).toInt()
            raw.isBoxOf(Short::class) -> (value as? Number ?: fail()).toShort()
            raw.isBoxOf(Byte::class) -> (value as? Number ?: fail()).toByte()
            raw == Date::class.java -> Date((value as? Date ?: fail()).time)
            raw == DocumentReference::class.java -> value as? DocumentReference ?: fail()
            raw.isEnum -> {
                val name = value as? String ?: fail()
                raw.enumConstants.firstOrNull { (it as Enum<*>).name == name } ?: fail()
            }
            raw.isAssignableFrom(ArrayList::class.java) -> {
                val list = value as? List<*> ?: fail()
                val elementType = typeArgument(target, 0)
                list.mapTo(ArrayList()) { convert(it, elementType, where) }
            }
            raw.isAssignableFrom(LinkedHashMap::class.java) -> {
                val map = value as? Map<*, *> ?: fail()
                val valueType = typeArgument(target, 1)
                LinkedHashMap<Any?, Any?>().apply { for ((k, v) in map) put(k, convert(v, valueType, where)) }
            }
            value is Map<*, *> -> {
                @Suppress("UNCHECKED_CAST")
                toObject(value as Map<String, Any?>, raw, null)
            }
            else -> fail()
        }
    }

    private fun Class<*>.isBoxOf(type: KClass<*>): Boolean = this == type.javaPrimitiveType || this == type.javaObjectType

    private fun typeArgument(type: Type, index: Int): Type =
        (type as? ParameterizedType)?.actualTypeArguments?.getOrNull(index) ?: Any::class.java

    private fun rawClass(type: Type): Class<*> = when (type) {
        is Class<*> -> type
        is ParameterizedType -> rawClass(type.rawType)
        is WildcardType -> rawClass(type.upperBounds.firstOrNull() ?: Any::class.java)
        else -> Any::class.java
    }

    private fun fieldsOf(type: Class<*>): List<Field> {
        val result = ArrayList<Field>()
        var current: Class<*>? = type
        while (current != null && current != Any::class.java) {
            for (field in current.declaredFields) {
                val modifiers = field.modifiers
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic) continue
                field.isAccessible = true
                result.add(field)
            }
            current = current.superclass
        }
        return result
    }

    /** Order of stored values in queries: null < Boolean < Number < Date < String < others (all equal). */
    fun compareValues(a: Any?, b: Any?): Int {
        val rankA = rank(a)
        val rankB = rank(b)
        if (rankA != rankB) return rankA.compareTo(rankB)
        return when {
            a is Boolean && b is Boolean -> a.compareTo(b)
            a is Long && b is Long -> a.compareTo(b)
            a is Number && b is Number -> a.toDouble().compareTo(b.toDouble())
            a is Date && b is Date -> a.compareTo(b)
            a is String && b is String -> a.compareTo(b)
            else -> 0
        }
    }

    /**
     * Every other type ranks equal here, while real Firestore orders references, arrays and maps
     * after strings and among themselves.
     */
    private fun rank(value: Any?): Int = when (value) {
        null -> 0
        is Boolean -> 1
        is Number -> 2
        is Date -> 3
        is String -> 4
        else -> 5
    }
}
