// Stand-in for Cloud Firestore's DocumentSnapshot: the fields read, or none for a missing document.
package com.google.firebase.firestore

class DocumentSnapshot internal constructor(private val data: Map<String, Any?>?) {
    fun exists() = data != null

    fun getString(field: String) = data?.get(field) as String?
}
