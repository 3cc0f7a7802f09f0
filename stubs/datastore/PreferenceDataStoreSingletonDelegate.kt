// Stand-in for the preferences DataStore delegate: the file name, and the store instance made once
// under lock.
package datastore

class PreferenceDataStoreSingletonDelegate(@JvmField val name: String, corruptionHandler: Any?, produceMigrations: Any?, scope: Any?) {
    @JvmField val lock = Any()

    @Volatile @JvmField var instance: PreferenceDataStore? = null
}
