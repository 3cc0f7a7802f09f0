// Stand-in for the DataStore core: states u0_2 (v0_2 unread, c_2 data, o0_2 failed, m0_2 closed),
// the store c0_2 (a map kept in file a), its update message n0_2 and its lambdas (m_2 read,
// n_2 not closed, o_2 reader done).
package y0

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.CoroutineContext

abstract class u0_2
class v0_2 : u0_2()
class c_2(@JvmField val b: Any?) : u0_2()
class o0_2(@JvmField val b: Throwable) : u0_2()
class m0_2 : u0_2()

class n0_2(@JvmField val a: Function2<*, *, *>, @JvmField val b: kotlinx.coroutines.CompletableDeferred<Any?>, @JvmField val c: u0_2, @JvmField val d: CoroutineContext)

class StateCache {
    @JvmField val b = MutableStateFlow<u0_2>(v0_2())

    fun h(): u0_2 = b.value
}

// d: the messages; e.b: how many are unhandled; PrefsTask kind 7 consumes them.
class UpdateActor(@JvmField val b: kotlinx.coroutines.CoroutineScope, @JvmField val consume: suspend (Any?) -> Unit) {
    @JvmField val d = channels.BufferedChannel(Channel(Channel.UNLIMITED))

    @JvmField val e = p7.g_2(AtomicInteger())
}

class c0_2(@JvmField val a: () -> File, @JvmField val b: p7.g_2, @JvmField val c: kotlinx.coroutines.CoroutineScope) {
    @JvmField val q = StateCache()

    @JvmField val u = UpdateActor(c) { update(it as n0_2) }

    // Reads the file once; an unreadable one is replaced by the corruption handler's data.
    @Synchronized fun read(): u0_2 {
        if (q.h() is v0_2) {
            val file = a()
            val data = try {
                if (file.exists()) ObjectInputStream(file.inputStream()).use { it.readObject() as Map<*, *> } else emptyMap<Any?, Any?>()
            } catch (e: Exception) {
                (b.b as (Any?) -> Any?)(e).also { save(it) }
            }
            q.b.value = c_2(data)
        }
        return q.h()
    }

    private fun save(data: Any?) {
        val file = a()
        file.parentFile?.mkdirs()
        ObjectOutputStream(file.outputStream()).use { it.writeObject(HashMap(data as Map<*, *>)) }
    }

    private suspend fun update(message: n0_2) {
        try {
            val old = (read() as c_2).b
            val new = (message.a as suspend (Any?) -> Any?)(old)
            if (new != old) {
                save(new)
                q.b.value = c_2(new)
            }
            message.b.complete(new)
        } catch (t: Throwable) {
            message.b.completeExceptionally(t)
        }
    }
}

class m_2(@JvmField val a: c0_2, continuation: Any?, @JvmField val kind: Int) : suspend (Any?) -> u0_2 {
    override suspend fun invoke(p: Any?): u0_2 = a.read()
}

class n_2(@JvmField val kind: Int, continuation: Any?) : suspend (Any?) -> Any? {
    override suspend fun invoke(state: Any?): Any? = state !is m0_2
}

class o_2(@JvmField val a: c0_2, continuation: Any?) : suspend (Any?) -> Any? {
    override suspend fun invoke(cause: Any?): Any? = Unit
}
