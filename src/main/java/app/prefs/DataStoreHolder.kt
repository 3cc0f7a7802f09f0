package app.prefs

import android.content.Context
import kotlin.jvm.functions.Function1
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking

class DataStoreHolder(context: Context, name: String) {

    val threadLocal = ThreadLocal<Any?>()
    val name: String = name
    val dataStore: i8.c_2

    init {
        val corruptionHandler = p7.g_2(BillingDatabaseHelper(this, 0))
        val produceMigrations = BillingDatabaseHelper(this, 1)
        val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
        val delegate = b1.a_2(name, corruptionHandler, produceMigrations, scope)
        // The store is created once, guarded by the delegate's lock
        this.dataStore = delegate.d ?: synchronized(delegate.c) {
            // Read again under the lock so that a store another thread created while this one
            // waited is reused.
            delegate.d ?: run {
                // The application context keeps the store from holding a shorter-lived context.
                val applicationContext = context.applicationContext
                val created = android.support.v4.media.session.a_2.s(
                    corruptionHandler,
                    produceMigrations.invoke(applicationContext),
                    scope,
                    a1.a_2(applicationContext, delegate, 1),
                )
                delegate.d = created
                created
            }
        }
    }

    fun updateData(transform: Function1<Any?, Any?>) {
        val task = PrefsTask(this, transform, null, 0)
        runBlocking(block = task)
    }
}
