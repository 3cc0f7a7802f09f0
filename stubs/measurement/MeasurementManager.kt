// Stand-in for the ads-measurement manager: registry.registerSource registers an event source (kept
// in a list here).
package measurement

import android.net.Uri
import android.view.InputEvent

class MeasurementManager(@JvmField val registry: SourceRegistry = SourceRegistry())

class SourceRegistry {
    @JvmField val sources = ArrayList<Pair<Uri, InputEvent>>()

    @Synchronized fun registerSource(uri: Uri, inputEvent: InputEvent) {
        sources.add(uri to inputEvent)
    }
}
