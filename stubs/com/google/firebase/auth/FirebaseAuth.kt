// Stand-in for Firebase Authentication, which no registry here serves. Accounts live in memory for
// the life of the process; every call answers with a completed play-services Task.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.Locale
import java.util.UUID

class FirebaseAuth private constructor() {
    private class Account(val password: String, val user: FirebaseUser)

    // Keyed by the lower-cased e-mail, as Firebase treats addresses case-insensitively.
    private val accounts = HashMap<String, Account>()

    var currentUser: FirebaseUser? = null
        private set

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        // Every failure here is a plain FirebaseAuthException, whereas Firebase throws its
        // subclasses, such as FirebaseAuthInvalidCredentialsException.
        val account = accounts[key(email)]
            ?: return Tasks.forException(FirebaseAuthException("No existe ninguna cuenta con el correo $email"))
        if (account.password != password) {
            return Tasks.forException(FirebaseAuthException("La contraseña no es correcta"))
        }
        currentUser = account.user
        return Tasks.forResult(AuthResult(account.user))
    }

    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        if (accounts.containsKey(key(email))) {
            return Tasks.forException(FirebaseAuthException("El correo $email ya está registrado en otra cuenta"))
        }
        // Firebase throws FirebaseAuthWeakPasswordException here and rejects badly formatted
        // e-mails, which this stub never checks.
        if (password.length < 6) {
            return Tasks.forException(FirebaseAuthException("La contraseña debe tener al menos 6 caracteres"))
        }
        val user = FirebaseUser(UUID.randomUUID().toString().replace("-", ""), email, this)
        accounts[key(email)] = Account(password, user)
        // As in Firebase, a new account is signed in at once.
        currentUser = user
        return Tasks.forResult(AuthResult(user))
    }

    fun signOut() {
        currentUser = null
    }

    internal fun remove(user: FirebaseUser): Boolean {
        if (accounts[key(user.email)]?.user !== user) return false
        accounts.remove(key(user.email))
        if (currentUser === user) currentUser = null
        return true
    }

    private fun key(email: String) = email.trim().lowercase(Locale.ROOT)

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
