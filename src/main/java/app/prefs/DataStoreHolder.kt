/*
 * Creates or reuses one preferences store per delegate, with a corruption handler, migrations and
 * an IO scope, and exposes a blocking update.
 */
package app.prefs

import android.content.Context
import kotlin.jvm.functions.Function1
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import datastore.PreferenceDataStoreFactory

class DataStoreHolder(context: Context, name: String) {

    val threadLocal = ThreadLocal<Any?>()
    val name: String = name
    val dataStore: datastore.PreferenceDataStore

    init {
        val corruptionHandler = datastore.Wrapper(BillingDatabaseHelper(this, 0))
        val produceMigrations = BillingDatabaseHelper(this, 1)
        // With SupervisorJob, one failed child does not cancel the store's scope.
        val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
        val delegate = datastore.PreferenceDataStoreSingletonDelegate(name, corruptionHandler, produceMigrations, scope)
        // The store is created once, guarded by the delegate's lock
        this.dataStore = delegate.instance ?: synchronized(delegate.lock) {
            // The second check stops two threads that both saw null from creating two stores.
            delegate.instance ?: run {
                val applicationContext = context.applicationContext
                val created = PreferenceDataStoreFactory.create(
                    corruptionHandler,
                    produceMigrations.invoke(applicationContext),
                    scope,
                    datastore.PreferencesFile(applicationContext, delegate, 1),
                )
                delegate.instance = created
                created
            }
        }
    }

    fun updateData(transform: Function1<Any?, Any?>) {
        val task = PrefsTask(this, transform, null, 0)
        // Blocks the calling thread until the task finishes, so a call from the main thread stalls
        // it for the whole write.
        runBlocking(block = task)
    }
}
