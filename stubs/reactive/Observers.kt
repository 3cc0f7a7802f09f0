// Stand-in for the reactive library's observer interfaces.
package reactive

import disposable.Disposable

interface CompletableObserver {
    fun onSubscribe(disposable: Disposable)
    fun onComplete()
    fun onError(throwable: Throwable)
}

interface MaybeObserver {
    fun onSubscribe(disposable: Disposable)
    fun onSuccess(obj: Any?)
    fun onComplete()
    fun onError(throwable: Throwable)
}
