// Stand-in for kotlinx-coroutines entry points under their shrunk names; each hands on to kotlinx:
// y_2.b a child context, g0_2 the builders (a: completable result, o: launch, r: run blocking,
// u: with context).
package pa

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

object y_2 {
    fun b(scope: CoroutineScope, context: CoroutineContext): CoroutineContext = scope.coroutineContext + context
}

/** A result completed once by another coroutine; i() waits for it. */
class Completion(@JvmField val d: CompletableDeferred<Any?> = CompletableDeferred()) {
    suspend fun i(): Any? = d.await()
}

object g0_2 {
    fun a() = Completion()

    fun o(scope: CoroutineScope, block: suspend (Any?) -> Any?): Job = scope.launch { block(this) }

    fun r(block: suspend (Any?) -> Any?): Any? = runBlocking { block(this) }

    suspend fun <T> u(context: CoroutineContext, block: suspend (Any?) -> T): T = withContext(context) { block(this) }
}
