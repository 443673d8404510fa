/*
 * A plain mutable holder. Text and listener fields default to null, and cancelable defaults to
 * true.
 */
package base

import android.content.DialogInterface

/**
 * What DialogBuilder puts into the alert dialog it creates.
 */
class AlertParams {
    var title: CharSequence? = null
    var message: CharSequence? = null
    var positiveButtonText: CharSequence? = null
    var positiveButtonListener: DialogInterface.OnClickListener? = null
    var cancelable = true
}
