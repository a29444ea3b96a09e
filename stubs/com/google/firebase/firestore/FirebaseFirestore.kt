// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), which no registry here
// serves. Documents live in this process's memory: get, set (with merge), server timestamps and
// snapshot listeners work on them for real. Results are real Play services Tasks.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Timestamp

class FirebaseFirestore private constructor() {
    internal val documents = HashMap<String, Map<String, Any?>>()
    internal val listeners = HashMap<String, MutableList<EventListener<DocumentSnapshot>>>()

    fun collection(path: String) = CollectionReference(this, path)

    /** Removes every document under [path] (the document itself and its subcollections). */
    fun deleteTree(path: String) = synchronized(this) {
        val gone = documents.keys.filter { it == path || it.startsWith("$path/") }
        gone.forEach { documents.remove(it) }
        gone
    }.forEach { DocumentReference(this, it).notifyListeners() }

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance
    }
}

class CollectionReference internal constructor(private val db: FirebaseFirestore, private val path: String) {
    fun document(id: String) = DocumentReference(db, "$path/$id")
}

class DocumentReference internal constructor(private val db: FirebaseFirestore, val path: String) {
    fun collection(name: String) = CollectionReference(db, "$path/$name")

    fun get(): Task<DocumentSnapshot> = Tasks.forResult(snapshot())

    fun set(data: Any, options: SetOptions): Task<Void?> {
        // Only a Map works here; the real set also accepts a plain object, which this cast
        // rejects.
        @Suppress("UNCHECKED_CAST")
        val fields = (data as Map<String, Any?>).mapValues { (_, v) -> if (v is FieldValue) Timestamp.now() else v }
        synchronized(db) {
            // Merge here replaces whole top-level fields, while real Firestore merges nested maps
            // field by field.
            val old = if (options.merge) db.documents[path].orEmpty() else emptyMap()
            db.documents[path] = old + fields
        }
        notifyListeners()
        return Tasks.forResult(null)
    }

    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>): ListenerRegistration {
        synchronized(db) { db.listeners.getOrPut(path) { mutableListOf() } += listener }
        // Listeners run at once on the calling thread, unlike real Firestore, which delivers
        // snapshots asynchronously.
        listener.onEvent(snapshot(), null)
        return ListenerRegistration { synchronized(db) { db.listeners[path]?.remove(listener) } }
    }

    internal fun notifyListeners() {
        val targets = synchronized(db) { db.listeners[path]?.toList().orEmpty() }
        if (targets.isNotEmpty()) snapshot().let { snap -> targets.forEach { it.onEvent(snap, null) } }
    }

    private fun snapshot() = DocumentSnapshot(synchronized(db) { db.documents[path] })
}

class DocumentSnapshot internal constructor(private val data: Map<String, Any?>?) {
    fun exists() = data != null
    fun get(field: String): Any? = data?.get(field)
    fun getString(field: String) = get(field) as? String
    fun getBoolean(field: String) = get(field) as? Boolean
    fun getLong(field: String) = (get(field) as? Number)?.toLong()
}

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

fun interface ListenerRegistration {
    fun remove()
}

class SetOptions private constructor(internal val merge: Boolean) {
    companion object {
        @JvmStatic
        fun merge() = SetOptions(true)
    }
}

class FieldValue private constructor() {
    companion object {
        /** Replaced by the write time when the document is set. */
        @JvmStatic
        fun serverTimestamp() = FieldValue()
    }
}

class FirebaseFirestoreException(message: String) : Exception(message)
