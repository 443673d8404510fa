// Stand-in for Cloud Firestore, which no registry here serves. Documents live in memory for the
// life of the process, keyed by their full path; every call answers with a completed Task.
package com.google.firebase.firestore

class FirebaseFirestore private constructor() {
    internal val documents = HashMap<String, Map<String, Any?>>()

    /**
     * Any path passes here, while Firestore rejects a document path.
     */
    fun collection(path: String) = CollectionReference(this, path.trim('/'))

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance
    }
}
