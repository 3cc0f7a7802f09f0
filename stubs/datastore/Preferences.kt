// Stand-in for DataStore preferences: Preferences.Key a key (by name), EditPreferences (kind 1) an
// edit that runs transform on a mutable copy of the preferences map and answers the copy.
package datastore

object Preferences {
    data class Key(val name: String) : java.io.Serializable
}

class EditPreferences(@JvmField val transform: suspend (Any?) -> Any?, continuation: Any?, @JvmField val kind: Int) : suspend (Any?) -> Any? {
    override suspend fun invoke(preferences: Any?): Any? {
        val copy = LinkedHashMap(preferences as Map<*, *>)
        transform(copy)
        return copy
    }
}
