// Stand-in for kotlinx-coroutines' channel flow: ChannelFlow runs flow through a channel made with
// context, capacity and onBufferOverflow; CollectToChannel (kind 0) is the producer block sending
// the flow's values.
package channels

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlin.coroutines.CoroutineContext

class ChannelFlow(@JvmField val flow: Flow<Any?>, @JvmField val context: CoroutineContext, @JvmField val capacity: Int, @JvmField val onBufferOverflow: BufferOverflow)

class CollectToChannel(@JvmField val channelFlow: ChannelFlow, continuation: Any?, @JvmField val kind: Int) : suspend (Any?) -> Any? {
    override suspend fun invoke(producer: Any?): Any? {
        val channel = (producer as ProducerCoroutine).channel
        channelFlow.flow.collect { channel.send(it) }
        return Unit
    }
}
