/*
 * Implements suspend steps for a preferences store: writing a long through an edit transform,
 * registering a measurement source, draining a channel-backed flow into a collector, reading and
 * then following store state, and queuing writes to an actor. A read fetches the state in the
 * store's scope, emits a Data value, then follows the in-memory cache through a chain of stages
 * with ReaderDone attached at completion. A write posts an Update message carrying an ack and
 * suspends until the actor completes it.
 */
package app.prefs

import android.net.Uri
import android.view.InputEvent
import java.util.concurrent.atomic.AtomicInteger
import datastore.Wrapper
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext
import builders.Builders
import builders.CoroutineContexts
import channels.Closed
import channels.Failed
import kotlinx.coroutines.channels.Channel
import channels.ProducerCoroutine
import flows.ChannelFlows
import flows.FlowStage
import flows.ThrowingCollector
import datastore.DataStoreImpl
import datastore.Final
import datastore.ReadState
import datastore.Message
import datastore.ReadException
import datastore.ReaderDone
import datastore.State
import datastore.UnInitialized
import datastore.IsStartState
import datastore.NotFinal
import datastore.Preferences

class DataStoreCoroutine(
    val kind: Int,
    var state: Int,
    var first: Any?,
    var second: Any?,
    val third: Any?,
) {

    suspend fun putLong(store: DataStoreHolder, key: Preferences.Key, value: Long): Any? {
        // Returns whatever updateData yields after the put transform is applied.
        val result = store.dataStore.updateData(datastore.EditPreferences(PutValueTask(key, value, null), null, 1))
        return result
    }

    suspend fun registerSource(manager: measurement.MeasurementManager, uri: Uri, inputEvent: InputEvent) {
        manager.registry.registerSource(uri, inputEvent)
    }

    suspend fun collectData(scope: CoroutineScope, collector: FlowCollector<Any?>, flow: channels.ChannelFlow) {
        val context = flow.context
        // Only a capacity of -3 is swapped for Channel.BUFFERED; every other value goes to the
        // channel unchanged.
        val capacity = if (flow.capacity == -3) Channel.BUFFERED else flow.capacity
        val onBufferOverflow = flow.onBufferOverflow
        val newContext = CoroutineContexts.newCoroutineContext(scope, context)
        val channel = Channel<Any?>(capacity, onBufferOverflow)
        val producer = ProducerCoroutine(newContext, channel)
        val block = channels.CollectToChannel(flow, null, 0)
        // ATOMIC start lets the producer's block begin even if its context is already cancelled,
        // and emitAll then forwards the channel's items to the collector.
        producer.start(CoroutineStart.ATOMIC, producer, block)
        ChannelFlows.emitAll(collector, producer, true)
    }

    suspend fun emitData(store: DataStoreImpl, collector: FlowCollector<Any?>) {
        val state: State = withContext(store.scope.coroutineContext, ReadState(store, null, 2))
        // A Data state is sent to the collector first and the flow still follows; a Final state
        // returns here with nothing emitted.
        if (state is datastore.Data) {
            collector.emit(state.value)
        } else {
            if (state is UnInitialized) {
                throw IllegalStateException("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
            }
            if (state is ReadException) {
                throw state.readException
            }
            if (state is Final) {
                return
            }
        }
        // States other than Data reach this point without emitting anything first.
        followUpdates(store, collector, state)
    }

    suspend fun followUpdates(store: DataStoreImpl, collector: FlowCollector<Any?>, state: Any?) {
        val source = store.inMemoryCache.cachedValue
        val sourceLambda = ReadState(store, null, 0)
        val firstStage = FlowStage(23, sourceLambda, source)
        val secondStage = FlowStage(25, firstStage, NotFinal(2, null))
        val thirdStage = FlowStage(24, secondStage, IsStartState(state, null, 3))
        val mappedFlow = Wrapper(thirdStage, 22)
        val completionLambda = ReaderDone(store, null)
        // ReaderDone is attached to the end of the stage chain, not to each stage.
        val resultFlow = flows.OnCompletionFlow(mappedFlow, completionLambda)
        // A throwing collector carries an exception, which is rethrown instead of collecting.
        if (collector is ThrowingCollector) {
            throw collector.exception
        } else {
            resultFlow.collect(collector)
        }
    }

    suspend fun applyUpdate(store: DataStoreImpl, scope: CoroutineScope, transform: Function2<*, *, *>): Any? {
        val actor = store.writeActor
        val channel = actor.messageQueue
        val ack = CompletableDeferred<Any?>()
        // The message records the cache state at send time and the caller's coroutine context.
        val message = Message.Update(transform, ack, store.inMemoryCache.currentState(), scope.coroutineContext)
        // trySend never suspends; a closed queue rethrows its close cause, or a
        // ClosedSendChannelException if there is none.
        val sendResult = channel.trySend(message)
        if (sendResult is Closed) {
            throw sendResult.cause ?: ClosedSendChannelException("Channel was closed normally")
        }
        if (sendResult is Failed) {
            throw IllegalStateException("Check failed.")
        }
        val counter = actor.remainingMessages.wrapped as AtomicInteger
        // Launch the consumer only when the counter was at zero
        if (counter.getAndIncrement() == 0) {
            Builders.launch(actor.scope, PrefsTask(actor, null, 7))
        }
        // Suspends until the actor completes the ack, then returns its value or rethrows its
        // failure.
        return ack.await()
    }
}
