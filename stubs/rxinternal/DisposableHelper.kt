// Stand-in for the reactive library's disposable helper.
package rxinternal

import disposable.Disposable
import java.util.concurrent.atomic.AtomicReference

object DisposableHelper {
    /** Stores the disposable if none is set yet; otherwise disposes it and returns false. */
    @JvmStatic fun setOnce(reference: AtomicReference<Disposable?>, disposable: Disposable): Boolean {
        if (reference.compareAndSet(null, disposable)) return true
        disposable.dispose()
        return false
    }
}
