// Stand-in for Firebase Authentication's AuthResult: the account that a sign-in or sign-up reached.
package com.google.firebase.auth

/**
 * Holds only the user, whereas Firebase's AuthResult also gives the credential and additional user
 * info.
 */
class AuthResult(val user: FirebaseUser?)
