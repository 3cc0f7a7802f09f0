/*
 * Supplies a Bundle when saved state is collected. Kind 1 registers itself with the StateRegistry
 * as soon as it is built and saves its set of class names. Kind 0 wraps a StateHolder and returns
 * an empty Bundle.
 */
package app.savedstate

import android.os.Bundle

import java.util.ArrayList
import java.util.LinkedHashSet

import savedstate.StateProvider
import widget.StateRegistry

class SavedStateRestarter : StateProvider {
    @JvmField
    val kind: Int

    @JvmField
    val state: Any

    constructor(registry: StateRegistry) {
        kind = 1
        state = LinkedHashSet<String>()
        registry.registerProvider("androidx.savedstate.Restarter", this)
    }

    constructor(holder: StateHolder) {
        kind = 0
        this.state = holder
    }

    override fun saveState(): Bundle {
        return when (kind) {
            0 -> {
                val bundle = Bundle()
                (state as StateHolder).getState()
                bundle
            }
            else -> {
                val bundle = Bundle()
                bundle.putStringArrayList(
                    "classes_to_restore",
                    ArrayList(state as LinkedHashSet<String>)
                )
                bundle
            }
        }
    }
}
