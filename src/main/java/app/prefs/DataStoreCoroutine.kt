package app.prefs

import android.net.Uri
import android.view.InputEvent
import java.util.concurrent.atomic.AtomicInteger
import p7.g_2
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext
import builders.Builders
import builders.CoroutineContexts
import channels.Closed
import kotlinx.coroutines.channels.Channel
import channels.ProducerCoroutine
import flows.ChannelFlows
import flows.FlowStage
import flows.ThrowingCollector
import y0.c0_2
import y0.m0_2
import y0.m_2
import y0.n0_2
import y0.o0_2
import y0.o_2
import y0.u0_2
import y0.v0_2

class DataStoreCoroutine(
    val kind: Int,
    var state: Int,
    var first: Any?,
    var second: Any?,
    val third: Any?,
) {

    suspend fun fetchRecord(store: DataStoreHolder, key: c1.d_2, value: Long): Any? {
        val result = store.dataStore.b(c1.c_2(PutValueTask(key, value, null), null, 1))
        return result
    }

    suspend fun handleEvent(manager: r1.b_2, uri: Uri, inputEvent: InputEvent) {
        manager.a.e(uri, inputEvent)
    }

    suspend fun collectData(scope: CoroutineScope, collector: FlowCollector<Any?>, flow: channels.ChannelFlow) {
        val context = flow.context
        // A requested capacity of -3 is replaced by -2 before the channel is made; other values
        // pass through unchanged.
        val capacity = if (flow.capacity == -3) Channel.BUFFERED else flow.capacity
        val onBufferOverflow = flow.onBufferOverflow
        val newContext = CoroutineContexts.newCoroutineContext(scope, context)
        val channel = Channel<Any?>(capacity, onBufferOverflow)
        val producer = ProducerCoroutine(newContext, channel)
        val block = channels.CollectToChannel(flow, null, 0)
        // ATOMIC start makes the producer block begin running even if the scope is cancelled
        // before it is dispatched.
        producer.start(CoroutineStart.ATOMIC, producer, block)
        ChannelFlows.emitAll(collector, producer, true)
    }

    suspend fun updateStore(store: c0_2, collector: FlowCollector<Any?>) {
        val state: u0_2 = withContext(store.c.coroutineContext, m_2(store, null, 2))
        // A c_2 state is sent to the collector first and the flow still follows; an m0_2 state
        // returns here with nothing emitted.
        if (state is y0.c_2) {
            collector.emit(state.b)
        } else {
            if (state is v0_2) {
                throw IllegalStateException("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
            }
            if (state is o0_2) {
                throw state.b
            }
            if (state is m0_2) {
                return
            }
        }
        transformData(store, collector, state)
    }

    suspend fun transformData(store: c0_2, collector: FlowCollector<Any?>, state: Any?) {
        val source = store.q.b
        val sourceLambda = m_2(store, null, 0)
        val firstStage = FlowStage(23, sourceLambda, source)
        val secondStage = FlowStage(25, firstStage, y0.n_2(2, null))
        val thirdStage = FlowStage(24, secondStage, b1.j_2(state, null, 3))
        val mappedFlow = g_2(thirdStage, 22)
        val completionLambda = o_2(store, null)
        val resultFlow = flows.OnCompletionFlow(mappedFlow, completionLambda)
        // A throwing collector carries an exception, which is rethrown instead of collecting.
        if (collector is ThrowingCollector) {
            throw collector.exception
        } else {
            resultFlow.collect(collector)
        }
    }

    suspend fun applyUpdate(store: c0_2, scope: CoroutineScope, transform: Function2<*, *, *>): Any? {
        val actor = store.u
        val channel = actor.d
        val ack = CompletableDeferred<Any?>()
        val message = n0_2(transform, ack, store.q.h(), scope.coroutineContext)
        val sendResult = channel.trySend(message)
        // A closed channel rethrows its cause, or a closed-normally error when there is none.
        if (sendResult is Closed) {
            throw sendResult.cause ?: ClosedSendChannelException("Channel was closed normally")
        }
        if (sendResult is channels.Failed) {
            throw IllegalStateException("Check failed.")
        }
        // The message is queued before the counter rises, so a consumer started here finds it
        // waiting.
        val counter = (actor.e as g_2).b as AtomicInteger
        // Launch the consumer only when the counter was at zero
        if (counter.getAndIncrement() == 0) {
            Builders.launch(actor.b, PrefsTask(actor, null, 7))
        }
        return ack.await()
    }
}
