// Stand-in for the image-loading library's array pool: arrays given back are kept and handed out
// again to the next request for an array of the same type that is at least as long.
package arraypool

class ArrayPool {
    @JvmField val free = ArrayList<Any>()

    @Synchronized fun get(type: Class<*>, size: Int): Any {
        val i = free.indexOfFirst { it.javaClass == type && java.lang.reflect.Array.getLength(it) >= size }
        return if (i >= 0) free.removeAt(i) else java.lang.reflect.Array.newInstance(type.componentType, size)
    }

    @Synchronized fun put(array: Any) {
        free.add(array)
    }
}
