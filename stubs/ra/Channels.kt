// Stand-in for kotlinx-coroutines channels: c_2 wraps a kotlinx Channel (c: try to send, answering
// Unit, h when closed, i when full), j_2.a makes one, n_2 is a producer coroutine that fills it.
package ra

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class c_2(@JvmField val ch: Channel<Any?>) {
    fun c(element: Any?): Any? {
        val result = ch.trySend(element)
        return if (result.isClosed) h(result.exceptionOrNull()) else if (result.isFailure) i() else Unit
    }
}

class h(@JvmField val a: Throwable?)

class i

object j_2 {
    fun a(capacity: Int, onBufferOverflow: BufferOverflow, mask: Int) = c_2(Channel(capacity, onBufferOverflow))
}

class n_2(@JvmField val context: CoroutineContext, @JvmField val a: c_2) {
    /** Runs block on receiver in a new coroutine and closes the channel when it ends. */
    fun R(start: CoroutineStart, receiver: Any?, block: suspend (Any?) -> Any?) {
        CoroutineScope(context).launch(start = start) {
            a.ch.close(runCatching { block(receiver) }.exceptionOrNull())
        }
    }
}
