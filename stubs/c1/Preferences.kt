// Stand-in for DataStore preferences: d_2 a key (by name), c_2 (kind 1) an edit that runs a on
// a mutable copy of the preferences map and answers the copy.
package c1

data class d_2(val a: String) : java.io.Serializable

class c_2(@JvmField val a: suspend (Any?) -> Any?, continuation: Any?, @JvmField val kind: Int) : suspend (Any?) -> Any? {
    override suspend fun invoke(preferences: Any?): Any? {
        val copy = LinkedHashMap(preferences as Map<*, *>)
        a(copy)
        return copy
    }
}
