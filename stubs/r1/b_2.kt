// Stand-in for the ads-measurement manager: a.e registers an event source (kept in a list here).
package r1

import android.net.Uri
import android.view.InputEvent

class b_2(@JvmField val a: SourceRegistry = SourceRegistry())

class SourceRegistry {
    @JvmField val sources = ArrayList<Pair<Uri, InputEvent>>()

    @Synchronized fun e(uri: Uri, inputEvent: InputEvent) {
        sources.add(uri to inputEvent)
    }
}
