// Stand-in for the object-pool factory interface: makes a new object when the pool is empty.
package factory

fun interface PoolFactory {
    fun create(): Any
}
