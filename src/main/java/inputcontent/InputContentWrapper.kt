/*
 * Groups a content URI, its clip description and a link URI, each nullable.
 */
package inputcontent

import android.content.ClipDescription
import android.net.Uri

class InputContentWrapper(val contentUri: Uri?, val description: ClipDescription?, val linkUri: Uri?)
