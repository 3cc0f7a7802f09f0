// Stand-in for the preferences DataStore factory: create() makes a store kept in the produced file.
package datastore

import kotlinx.coroutines.CoroutineScope
import java.io.File

object PreferenceDataStoreFactory {
    @JvmStatic fun create(corruptionHandler: Wrapper, migrations: Any?, scope: CoroutineScope, produceFile: () -> File): PreferenceDataStore =
        PreferenceDataStore(DataStoreImpl(produceFile, corruptionHandler, scope))
}
