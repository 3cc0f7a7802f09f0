// Stand-in for the preferences DataStore: updateData() updates the data (the store's actor runs the
// transform).
package datastore

import app.prefs.DataStoreCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.currentCoroutineContext

class PreferenceDataStore(@JvmField val delegate: DataStoreImpl) {
    suspend fun updateData(transform: suspend (Any?) -> Any?): Any? =
        DataStoreCoroutine(0, 0, null, null, null)
            .applyUpdate(delegate, CoroutineScope(currentCoroutineContext()), transform as Function2<*, *, *>)
}
