// Stand-in for a kind-coded DataStore wrapper: kind 0 keeps wrapped (the corruption handler's
// producer of new data, or the actor's message counter); kind 22 is flow wrapped mapped from store
// states to data.
package datastore

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.map

class Wrapper(@JvmField val wrapped: Any?, @JvmField val kind: Int = 0) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) =
        (wrapped as Flow<Any?>).map {
            when (it) {
                is Data -> it.value
                is ReadException -> throw it.readException
                else -> throw IllegalStateException("No data in state $it")
            }
        }.collect(collector)
}
