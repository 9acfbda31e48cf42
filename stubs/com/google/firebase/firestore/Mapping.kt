// Stand-in for Cloud Firestore's object mapping (firebase-firestore, not served by the registry):
// values and objects the app writes become stored fields, and stored fields become objects again,
// by Java reflection over the classes' fields (Kotlin properties with their own names).
package com.google.firebase.firestore

import com.google.firebase.Timestamp
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType

/** [data] as stored fields: a map's entries, or an object's fields. */
@Suppress("UNCHECKED_CAST")
internal fun encodeFields(data: Any): Map<String, Any?> =
    requireNotNull(encode(data) as? Map<String, Any?>) { "A document must be a map or an object, not $data" }

/**
 * A value as the database keeps it: whole numbers as Long, Float as Double, lists and maps
 * element by element, any other object as a map of its fields, where a @DocumentId field is left
 * out and a null @ServerTimestamp field becomes the write's time. The server-timestamp sentinel
 * stays until the commit.
 */
internal fun encode(value: Any?): Any? = when (value) {
    // An enum is not stored as its name, as Firestore stores it; like any other object, it takes
    // the field-map branch below.
    null, is String, is Boolean, is Long, is Double, is Timestamp, is FieldValue -> value
    is Int, is Short, is Byte -> (value as Number).toLong()
    is Float -> value.toDouble()
    is Map<*, *> -> value.entries.associate { it.key as String to encode(it.value) }
    is Iterable<*> -> value.map(::encode)
    else -> fieldsOf(value.javaClass)
        .filterNot { it.isAnnotationPresent(DocumentId::class.java) }
        .associate { f ->
            val v = f.get(value)
            // Names are the Java field names, so a Kotlin property isDone is stored as isDone,
            // where Firestore's getter-based mapper stores it as done.
            f.name to if (v == null && f.isAnnotationPresent(ServerTimestamp::class.java)) FieldValue.serverTimestamp() else encode(v)
        }
}

/** A new [type] (made by its no-argument constructor) with the stored [fields] set and [id] in its @DocumentId field. */
internal fun <T> decode(fields: Map<String, Any?>, type: Class<T>, id: String?): T {
    val obj = type.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    for (f in fieldsOf(type)) {
        when {
            f.isAnnotationPresent(DocumentId::class.java) -> if (id != null) f.set(obj, id)
            // A stored Timestamp is set unchanged, so it does not fill a java.util.Date field the
            // way Firestore's mapper does.
            f.name in fields -> f.set(obj, convert(fields[f.name], f.genericType))
        }
    }
    return obj
}

@Suppress("UNCHECKED_CAST")
private fun convert(value: Any?, type: Type): Any? {
    if (type is WildcardType) return convert(value, type.upperBounds[0])
    val raw = (type as? ParameterizedType)?.rawType ?: type
    fun arg(i: Int): Type = (type as? ParameterizedType)?.actualTypeArguments?.get(i) ?: Any::class.java
    return when {
        value == null -> null
        raw == Int::class.javaPrimitiveType || raw == Int::class.javaObjectType -> (value as Number).toInt()
        raw == Long::class.javaPrimitiveType || raw == Long::class.javaObjectType -> (value as Number).toLong()
        raw == Double::class.javaPrimitiveType || raw == Double::class.javaObjectType -> (value as Number).toDouble()
        raw == Float::class.javaPrimitiveType || raw == Float::class.javaObjectType -> (value as Number).toFloat()
        raw == List::class.java || raw == Collection::class.java -> (value as List<*>).map { convert(it, arg(0)) }
        raw == Map::class.java -> (value as Map<*, *>).mapValues { convert(it.value, arg(1)) }
        value is Map<*, *> && raw is Class<*> && raw != Any::class.java -> decode(value as Map<String, Any?>, raw, null)
        else -> value
    }
}

/** The instance fields of [type] and its superclasses that hold a property's value. */
private fun fieldsOf(type: Class<*>): List<Field> =
    generateSequence(type) { it.superclass }.takeWhile { it != Any::class.java }
        .flatMap { it.declaredFields.asSequence() }
        .filter { !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) && !it.isSynthetic && '$' !in it.name }
        .onEach { it.isAccessible = true }
        .toList()
