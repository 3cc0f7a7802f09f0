// Stand-in for the DataStore core: the states State (UnInitialized unread, Data data, ReadException
// failed, Final closed), the store DataStoreImpl (a map kept in the produced file), its update
// Message.Update, its in-memory cache and write actor, and its lambdas (ReadState read, NotFinal
// not closed, IsStartState the value is the start state, ReaderDone reader done).
package datastore

import channels.BufferedChannel
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.CoroutineContext

abstract class State
class UnInitialized : State()
class Data(@JvmField val value: Any?) : State()
class ReadException(@JvmField val readException: Throwable) : State()
class Final : State()

sealed class Message {
    class Update(
        @JvmField val transform: Function2<*, *, *>,
        @JvmField val ack: CompletableDeferred<Any?>,
        @JvmField val lastState: State,
        @JvmField val callerContext: CoroutineContext,
    ) : Message()
}

class DataStoreInMemoryCache {
    @JvmField val cachedValue = MutableStateFlow<State>(UnInitialized())

    fun currentState(): State = cachedValue.value
}

// messageQueue: the messages; remainingMessages.wrapped: how many are unhandled; PrefsTask kind 7
// consumes them.
class SimpleActor(@JvmField val scope: CoroutineScope, @JvmField val consumeMessage: suspend (Any?) -> Unit) {
    @JvmField val messageQueue = BufferedChannel(Channel(Channel.UNLIMITED))

    @JvmField val remainingMessages = Wrapper(AtomicInteger())
}

class DataStoreImpl(@JvmField val produceFile: () -> File, @JvmField val corruptionHandler: Wrapper, @JvmField val scope: CoroutineScope) {
    @JvmField val inMemoryCache = DataStoreInMemoryCache()

    @JvmField val writeActor = SimpleActor(scope) { update(it as Message.Update) }

    // Reads the file once; an unreadable one is replaced by the corruption handler's data.
    @Synchronized fun read(): State {
        if (inMemoryCache.currentState() is UnInitialized) {
            val file = produceFile()
            val data = try {
                if (file.exists()) ObjectInputStream(file.inputStream()).use { it.readObject() as Map<*, *> } else emptyMap<Any?, Any?>()
            } catch (e: Exception) {
                (corruptionHandler.wrapped as (Any?) -> Any?)(e).also { save(it) }
            }
            inMemoryCache.cachedValue.value = Data(data)
        }
        return inMemoryCache.currentState()
    }

    private fun save(data: Any?) {
        val file = produceFile()
        file.parentFile?.mkdirs()
        ObjectOutputStream(file.outputStream()).use { it.writeObject(HashMap(data as Map<*, *>)) }
    }

    private suspend fun update(message: Message.Update) {
        try {
            val old = (read() as Data).value
            val new = (message.transform as suspend (Any?) -> Any?)(old)
            if (new != old) {
                save(new)
                inMemoryCache.cachedValue.value = Data(new)
            }
            message.ack.complete(new)
        } catch (t: Throwable) {
            message.ack.completeExceptionally(t)
        }
    }
}

class ReadState(@JvmField val store: DataStoreImpl, continuation: Any?, @JvmField val kind: Int) : suspend (Any?) -> State {
    override suspend fun invoke(p: Any?): State = store.read()
}

class NotFinal(@JvmField val kind: Int, continuation: Any?) : suspend (Any?) -> Any? {
    override suspend fun invoke(state: Any?): Any? = state !is Final
}

class IsStartState(@JvmField val startState: Any?, continuation: Any?, @JvmField val kind: Int) : suspend (Any?) -> Any? {
    override suspend fun invoke(value: Any?): Any? = value === startState
}

class ReaderDone(@JvmField val store: DataStoreImpl, continuation: Any?) : suspend (Any?) -> Any? {
    override suspend fun invoke(cause: Any?): Any? = Unit
}
