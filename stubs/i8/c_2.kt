// Stand-in for the preferences DataStore: b() updates the data (the store's actor runs the transform).
package i8

import app.prefs.DataStoreCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.currentCoroutineContext

class c_2(@JvmField val a: y0.c0_2) {
    suspend fun b(transform: suspend (Any?) -> Any?): Any? =
        DataStoreCoroutine(0, 0, null, null, null)
            .applyUpdate(a, CoroutineScope(currentCoroutineContext()), transform as Function2<*, *, *>)
}
