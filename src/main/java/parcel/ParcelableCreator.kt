/*
 * One creator class serves both result types and picks the reader by kind; every kind other than
 * 22 reads an IntentSenderRequest. Each branch must read fields in exactly the order and types
 * they were written, or every later read is misaligned.
 */
package parcel

import android.content.Intent
import android.content.IntentSender
import android.os.Parcel
import android.os.Parcelable
import app.result.ActivityResult
import app.result.IntentSenderRequest

/**
 * kind 22 reads an ActivityResult and 23 an IntentSenderRequest, in the order writeToParcel wrote.
 */
@Suppress("UNCHECKED_CAST")
class ParcelableCreator<T>(private val kind: Int) : Parcelable.Creator<T> {
    override fun createFromParcel(source: Parcel): T = when (kind) {
        22 -> {
            val code = source.readInt()
            // A flag of 1 means a full Intent follows; any other value means none was written, so
            // nothing more is read for it.
            val data = if (source.readInt() == 1) Intent.CREATOR.createFromParcel(source) else null
            ActivityResult(data, code)
        }
        else -> IntentSenderRequest(
            source.readParcelable(IntentSender::class.java.classLoader)!!,
            source.readParcelable(Intent::class.java.classLoader),
            source.readInt(),
            source.readInt()
        )
    } as T

    /**
     * The element type follows kind, not T, so the unchecked cast relies on the two matching.
     */
    override fun newArray(size: Int): Array<T?> =
        (if (kind == 22) arrayOfNulls<ActivityResult>(size) else arrayOfNulls<IntentSenderRequest>(size)) as Array<T?>
}
