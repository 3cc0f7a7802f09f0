// Stand-in for kotlinx-coroutines' scope made from a context (a: the context).
package ua

import kotlin.coroutines.CoroutineContext

class c_2(@JvmField val a: CoroutineContext) : pa.d0_2 {
    override val coroutineContext: CoroutineContext get() = a
}
