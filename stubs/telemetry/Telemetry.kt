// Stand-in for the play-services telemetry logging client: its service is a binder proxy that
// sends parcels to the remote telemetry service.
package telemetry

import android.os.IBinder
import com.google.android.gms.internal.base.zaa

class LoggingClient(@JvmField val binder: IBinder) {
    fun getService(): Any = LoggingService(binder)
}

class LoggingService(binder: IBinder) : zaa(binder, "telemetry.LoggingService")
