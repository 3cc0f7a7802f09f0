package app.prefs

/**
 * The edit that sets a long preference: puts value under key in the mutable preferences map.
 */
class PutValueTask(val key: c1.d_2, val value: Long, continuation: Any?) : suspend (Any?) -> Any? {
    override suspend fun invoke(preferences: Any?): Any? {
        (preferences as MutableMap<Any?, Any?>)[key] = value
        return Unit
    }
}
