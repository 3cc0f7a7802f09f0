package app.prefs

/**
 * Kind 0: the data that replaces an unreadable preferences file (empty preferences).
 * Kind 1: the migrations of the store (none).
 */
class BillingDatabaseHelper(val holder: DataStoreHolder, val kind: Int) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? = if (kind == 0) emptyMap<Any?, Any?>() else emptyList<Any?>()
}
