/*
 * Defines a result object that carries an optional Intent and an integer result code, can be
 * written to a Parcel, and prints readable codes in toString.
 */
package app.result

import android.app.Activity
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import parcel.ParcelableCreator

class ActivityResult(val data: Intent?, val resultCode: Int) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * Codes with a known name print by name, so -1 prints as "resultCode=RESULT_OK". Any other
     * code prints as its number, so 5 prints as "resultCode=5".
     */
    override fun toString(): String {
        val resultCodeName = when (resultCode) {
            Activity.RESULT_OK -> "RESULT_OK"
            Activity.RESULT_CANCELED -> "RESULT_CANCELED"
            else -> resultCode.toString()
        }
        return "ActivityResult{resultCode=$resultCodeName, data=$data}"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(resultCode)
        // Writes a 0/1 presence flag before the intent body, so a reader knows whether an Intent
        // follows. A reader has to consume the fields in this order: code, flag, then the optional
        // intent.
        dest.writeInt(if (data == null) 0 else 1)
        data?.writeToParcel(dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ActivityResult> = ParcelableCreator(22)
    }
}
