// Stand-in for kotlinx-coroutines builders the DataStore code calls as plain functions; each hands
// on to kotlinx: CoroutineContexts.newCoroutineContext a child context, Builders.launch a launch.
package builders

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

object CoroutineContexts {
    fun newCoroutineContext(scope: CoroutineScope, context: CoroutineContext): CoroutineContext = scope.coroutineContext + context
}

object Builders {
    fun launch(scope: CoroutineScope, block: suspend (Any?) -> Any?): Job = scope.launch { block(this) }
}
