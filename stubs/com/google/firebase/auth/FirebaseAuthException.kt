// Stand-in for Firebase Authentication's exception: its message says why the call failed.
package com.google.firebase.auth

/**
 * Has no error code, whereas Firebase's takes one and exposes getErrorCode().
 */
class FirebaseAuthException(message: String) : Exception(message)
