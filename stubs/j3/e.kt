// Stand-in for kotlinx-coroutines' kind-coded flow stages: 23 runs lambda a before flow b,
// 24 drops b's leading values while lambda b is true, 25 takes a's values while lambda b is true.
package j3

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.takeWhile

class e(@JvmField val kind: Int, @JvmField val a: Any?, @JvmField val b: Any?) : sa.f_2 {
    override val source: Flow<Any?>
        get() = when (kind) {
            23 -> (b as sa.f_2).source.onStart { (a as suspend (Any?) -> Any?)(this) }
            24 -> (a as sa.f_2).source.dropWhile { (b as suspend (Any?) -> Any?)(it) == true }
            25 -> (a as sa.f_2).source.takeWhile { (b as suspend (Any?) -> Any?)(it) == true }
            else -> throw IllegalArgumentException("kind $kind")
        }
}
