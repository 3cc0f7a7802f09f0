package app.prefs

import datastore.Preferences

/**
 * The edit that sets a long preference: puts value under key in the mutable preferences map.
 */
class PutValueTask(val key: Preferences.Key, val value: Long, continuation: Any?) : suspend (Any?) -> Any? {
    override suspend fun invoke(preferences: Any?): Any? {
        (preferences as MutableMap<Any?, Any?>)[key] = value
        return Unit
    }
}
