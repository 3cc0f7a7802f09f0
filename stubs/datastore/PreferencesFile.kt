// Stand-in for the preferences DataStore's file producer (kind 1): <files>/datastore/<name>.preferences_pb.
package datastore

import android.content.Context
import java.io.File

class PreferencesFile(@JvmField val context: Context, @JvmField val delegate: PreferenceDataStoreSingletonDelegate, @JvmField val kind: Int) : () -> File {
    override fun invoke(): File = File(File(context.filesDir, "datastore"), delegate.name + ".preferences_pb")
}
