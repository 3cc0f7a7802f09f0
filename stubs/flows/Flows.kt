// Stand-in for kotlinx-coroutines flow internals: ThrowingCollector a collector that throws its
// exception, OnCompletionFlow a flow that runs action (with the cause) once upstream ends,
// ChannelFlows.emitAll emits all of a producer's channel.
package flows

import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.onCompletion

class ThrowingCollector(@JvmField val exception: Throwable) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) = throw exception
}

class OnCompletionFlow(@JvmField val upstream: Flow<Any?>, @JvmField val action: suspend (Any?) -> Any?) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) =
        upstream.onCompletion { action(it) }.collect(collector)
}

object ChannelFlows {
    suspend fun emitAll(collector: FlowCollector<Any?>, producer: channels.ProducerCoroutine, consume: Boolean) {
        if (consume) producer.channel.consumeEach { collector.emit(it) } else for (v in producer.channel) collector.emit(v)
    }
}
