/*
 * getContentInfo needs API 31, where android.view.ContentInfo exists; the other getters expose
 * parts of the same content separately.
 */
package viewsupport

import android.content.ClipData
import android.view.ContentInfo

/**
 * A source of content passed between views: the content and its source, flags and clip.
 */
interface ContentInfoSource {
    fun getContentInfo(): ContentInfo
    fun getSource(): Int
    fun getFlags(): Int
    fun getClip(): ClipData
}
