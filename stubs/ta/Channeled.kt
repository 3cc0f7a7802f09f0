// Stand-in for kotlinx-coroutines' channel flow: c_2 runs flow d through a channel made with
// context a, capacity b and overflow c; b_2 (kind 0) is the producer block sending d's values.
package ta

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlin.coroutines.CoroutineContext

class c_2(@JvmField val d: Flow<Any?>, @JvmField val a: CoroutineContext, @JvmField val b: Int, @JvmField val c: BufferOverflow)

class b_2(@JvmField val a: c_2, continuation: Any?, @JvmField val kind: Int) : suspend (Any?) -> Any? {
    override suspend fun invoke(producer: Any?): Any? {
        val channel = (producer as ra.n_2).a.ch
        a.d.collect { channel.send(it) }
        return Unit
    }
}
