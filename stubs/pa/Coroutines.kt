// Stand-in for kotlinx-coroutines entry points under their shrunk names; each hands on to kotlinx:
// d0_2 a scope (b() its context), e0_2 the start mode, y1 a supervisor job, y_2.b a child context,
// g0_2 the builders (a: completable result, b: scope, o: launch, r: run blocking, u: with context).
package pa

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

interface d0_2 : CoroutineScope {
    fun b(): CoroutineContext = coroutineContext
}

typealias e0_2 = CoroutineStart

class y1 : CoroutineContext by SupervisorJob()

object y_2 {
    fun b(scope: d0_2, context: CoroutineContext): CoroutineContext = scope.b() + context
}

/** A result completed once by another coroutine; i() waits for it. */
class Completion(@JvmField val d: CompletableDeferred<Any?> = CompletableDeferred()) {
    suspend fun i(): Any? = d.await()
}

object g0_2 {
    fun a() = Completion()

    fun b(context: CoroutineContext) = ua.c_2(if (context[Job] != null) context else context + Job())

    fun o(scope: ua.c_2, block: suspend (Any?) -> Any?): Job = scope.launch { block(this) }

    fun r(block: suspend (Any?) -> Any?): Any? = runBlocking { block(this) }

    suspend fun <T> u(context: CoroutineContext, block: suspend (Any?) -> T): T = withContext(context) { block(this) }
}
