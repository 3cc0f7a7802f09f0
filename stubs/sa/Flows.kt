// Stand-in for kotlinx-coroutines flows: f_2 is a flow (d: collect) over a kotlinx Flow, c_2 its
// collector (b: emit), u_2 a collector that throws, r_2 a state flow, g_2 an on-completion stage,
// s_2.b emits all of a producer's channel.
package sa

import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.onCompletion

fun interface c_2 {
    suspend fun b(value: Any?)
}

interface f_2 {
    val source: Flow<Any?>

    suspend fun d(collector: c_2) = source.collect { collector.b(it) }
}

class u_2(@JvmField val a: Throwable) : c_2 {
    override suspend fun b(value: Any?) = throw a
}

class r_2(initial: Any?) : f_2 {
    @JvmField val s = MutableStateFlow(initial)

    override val source: Flow<Any?> get() = s
}

class g_2(@JvmField val a: f_2, @JvmField val b: suspend (Any?) -> Any?) : f_2 {
    override val source: Flow<Any?> get() = a.source.onCompletion { b(it) }
}

object s_2 {
    suspend fun b(collector: c_2, producer: ra.n_2, consume: Boolean) {
        if (consume) producer.a.ch.consumeEach { collector.b(it) } else for (v in producer.a.ch) collector.b(v)
    }
}
