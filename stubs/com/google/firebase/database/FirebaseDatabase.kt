// Stand-in for the Firebase Realtime Database client: an in-memory tree, one per process.
// Inner nodes are maps that are never changed in place; empty maps are pruned.
package com.google.firebase.database

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Firebase
import java.util.TreeMap

private var tree: Any? = null

private fun copyMap(map: Map<*, *>?): TreeMap<String, Any> =
    TreeMap<String, Any>().also { m -> map?.forEach { (k, v) -> copy(v)?.let { m[k.toString()] = it } } }

private fun copy(value: Any?): Any? = if (value is Map<*, *>) copyMap(value).ifEmpty { null } else value

private fun put(node: Any?, keys: List<String>, value: Any?): Any? {
    if (keys.isEmpty()) return copy(value)
    val map = copyMap(node as? Map<*, *>)
    val child = put(map[keys[0]], keys.drop(1), value)
    if (child == null) map.remove(keys[0]) else map[keys[0]] = child
    return map.ifEmpty { null }
}

val Firebase.database: FirebaseDatabase get() = FirebaseDatabase

object FirebaseDatabase {
    /**
     * The whole path becomes a single key here, while Firebase splits it on slashes into child
     * segments.
     */
    fun getReference(path: String) = DatabaseReference(listOf(path))
}

class DatabaseReference internal constructor(internal val path: List<String>) {
    val key: String? get() = path.lastOrNull()
    val parent: DatabaseReference? get() = if (path.isEmpty()) null else DatabaseReference(path.dropLast(1))

    /**
     * Gives an already completed task read from local memory, while Firebase may have to fetch
     * from the server.
     */
    fun get(): Task<DataSnapshot> =
        Tasks.forResult(DataSnapshot(this, copy(path.fold(tree) { node, key -> (node as? Map<*, *>)?.get(key) })))

    fun setValue(value: Any?): Task<Void> {
        tree = put(tree, path, value)
        return Tasks.forResult<Void>(null)
    }

    fun updateChildren(update: Map<String, Any?>): Task<Void> {
        update.forEach { (key, value) -> DatabaseReference(path + key.split('/')).setValue(value) }
        return Tasks.forResult<Void>(null)
    }
}

class DataSnapshot internal constructor(val ref: DatabaseReference, val value: Any?) {
    val key: String? get() = ref.path.lastOrNull()

    val children: Iterable<DataSnapshot>
        get() = (value as? Map<*, *>)?.map { (k, v) -> DataSnapshot(DatabaseReference(ref.path + k.toString()), v) }.orEmpty()
}
