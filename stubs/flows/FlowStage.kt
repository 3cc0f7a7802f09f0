// Stand-in for kotlinx-coroutines' kind-coded flow stages: 23 runs lambda first before flow second,
// 24 drops first's leading values while lambda second is true, 25 takes first's values while
// lambda second is true.
package flows

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.takeWhile

class FlowStage(@JvmField val kind: Int, @JvmField val first: Any?, @JvmField val second: Any?) : Flow<Any?> {
    private val source: Flow<Any?>
        get() = when (kind) {
            23 -> (second as Flow<Any?>).onStart { (first as suspend (Any?) -> Any?)(this) }
            24 -> (first as Flow<Any?>).dropWhile { (second as suspend (Any?) -> Any?)(it) == true }
            25 -> (first as Flow<Any?>).takeWhile { (second as suspend (Any?) -> Any?)(it) == true }
            else -> throw IllegalArgumentException("kind $kind")
        }

    override suspend fun collect(collector: FlowCollector<Any?>) = source.collect(collector)
}
