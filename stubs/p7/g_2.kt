// Stand-in for a kind-coded DataStore holder: kind 0 keeps b (the corruption handler's producer
// of new data, or the actor's message counter); kind 22 is flow b mapped from store states to data.
package p7

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.map

class g_2(@JvmField val b: Any?, @JvmField val kind: Int = 0) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) =
        (b as Flow<Any?>).map {
            when (it) {
                is y0.c_2 -> it.b
                is y0.o0_2 -> throw it.b
                else -> throw IllegalStateException("No data in state $it")
            }
        }.collect(collector)
}
