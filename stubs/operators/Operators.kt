// Stand-in for the reactive library's operator parts: an inner observer's reference to its
// subscription (set once) and downstream, and a zip's combiner holder.
package operators

import disposable.Disposable
import java.util.concurrent.atomic.AtomicReference

class ObserverReference(@JvmField val downstream: Any?) : AtomicReference<Disposable?>()

class ZipCoordinator(@JvmField val combiner: Any?)
