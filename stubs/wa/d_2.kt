// Stand-in for kotlinx-coroutines' dispatchers; c is the one for blocking I/O.
package wa

import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

object d_2 {
    @JvmField val c: CoroutineContext = Dispatchers.IO
}
