package app.prefs

import datastore.SimpleActor
import java.util.concurrent.atomic.AtomicInteger

/**
 * Kind 0: runs an update of the holder's store with the transform in action and answers the new
 * data. Kind 7: the store actor's consumer; handles queued messages until none is left.
 */
class PrefsTask(val owner: Any?, val action: Any?, continuation: Any?, val kind: Int) : suspend (Any?) -> Any? {
    constructor(owner: Any?, continuation: Any?, kind: Int) : this(owner, null, continuation, kind)

    override suspend fun invoke(scope: Any?): Any? {
        if (kind == 0) {
            val transform = action as Function1<Any?, Any?>
            return (owner as DataStoreHolder).dataStore.updateData { transform.invoke(it) }
        }
        val actor = owner as SimpleActor
        val counter = actor.remainingMessages.wrapped as AtomicInteger
        do {
            actor.consumeMessage(actor.messageQueue.channel.receive())
        } while (counter.decrementAndGet() != 0)
        return Unit
    }
}
