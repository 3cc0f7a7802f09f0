// Stand-in for kotlinx-coroutines channel internals: BufferedChannel wraps a kotlinx Channel
// (trySend answers Unit, Closed when closed, Failed when full), ProducerCoroutine is a producer
// coroutine that fills its channel.
package channels

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class BufferedChannel(@JvmField val channel: Channel<Any?>) {
    fun trySend(element: Any?): Any? {
        val result = channel.trySend(element)
        return if (result.isClosed) Closed(result.exceptionOrNull()) else if (result.isFailure) Failed() else Unit
    }
}

class Closed(@JvmField val cause: Throwable?)

class Failed

class ProducerCoroutine(@JvmField val context: CoroutineContext, @JvmField val channel: Channel<Any?>) {
    /** Runs block on receiver in a new coroutine and closes the channel when it ends. */
    fun start(start: CoroutineStart, receiver: Any?, block: suspend (Any?) -> Any?) {
        CoroutineScope(context).launch(start = start) {
            channel.close(runCatching { block(receiver) }.exceptionOrNull())
        }
    }
}
