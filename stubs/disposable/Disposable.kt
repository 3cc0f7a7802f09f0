// Stand-in for the reactive library's Disposable: a subscription that can be ended.
package disposable

fun interface Disposable {
    fun dispose()
}
