// Stand-in for view-compat: ContentInfo's compat interfaces and wrapper, and the insets controller
// MultiAdapter keeps for a view.
package viewcompat

import android.content.ClipData
import android.net.Uri
import android.os.Bundle
import android.view.ContentInfo
import android.view.View
import app.adapters.MultiAdapter

interface ContentInfoBuilder {
    fun build(): ContentInfoWrapper
    fun setExtras(extras: Bundle?)
    fun setLinkUri(uri: Uri?)
    fun setFlags(flags: Int)
}

interface ContentInfoSource {
    fun getClip(): ClipData
    fun getFlags(): Int
    fun getSource(): Int
    fun getWrapped(): ContentInfo
}

class ContentInfoWrapper(@JvmField val compat: MultiAdapter)

class InsetsController(view: View, @JvmField val kind: Int) {
    @JvmField var view: View? = view
}
