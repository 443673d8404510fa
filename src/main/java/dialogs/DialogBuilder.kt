/*
 * Callers fill params first and then call create(), which reads every field of params at that
 * moment, so changes made after create() only affect dialogs built later.
 */
package dialogs

import android.content.Context
import androidx.appcompat.app.AlertDialog
import base.AlertParams

/**
 * Collects the dialog's texts and button in params, and create() builds the AppCompat AlertDialog.
 */
class DialogBuilder(private val context: Context) {
    /**
     * One mutable holder per builder; its fields reach the AlertDialog builder exactly as they
     * stand when create() runs.
     */
    val params = AlertParams()

    fun create(): AlertDialog = AlertDialog.Builder(context)
        .setTitle(params.title)
        .setMessage(params.message)
        .setPositiveButton(params.positiveButtonText, params.positiveButtonListener)
        .setCancelable(params.cancelable)
        .create()
}
