// Stand-in for the saved-state library's provider interface: gives its state when asked.
package savedstate

import android.os.Bundle

fun interface StateProvider {
    fun saveState(): Bundle
}
