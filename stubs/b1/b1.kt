// Stand-in for the preferences DataStore delegate (a_2: the file name a, the store d made once
// under lock c) and a kind-coded predicate (j_2 kind 3: the value is not the state a).
package b1

class a_2(@JvmField val a: String, corruptionHandler: Any?, produceMigrations: Any?, scope: Any?) {
    @JvmField val c = Any()

    @Volatile @JvmField var d: i8.c_2? = null
}

class j_2(@JvmField val a: Any?, continuation: Any?, @JvmField val kind: Int) : suspend (Any?) -> Any? {
    override suspend fun invoke(value: Any?): Any? = value === a
}
