// Stand-in for the preferences DataStore's file producer (kind 1): <files>/datastore/<name>.preferences_pb.
package a1

import android.content.Context
import java.io.File

class a_2(@JvmField val a: Context, @JvmField val b: b1.a_2, @JvmField val kind: Int) : () -> File {
    override fun invoke(): File = File(File(a.filesDir, "datastore"), b.a + ".preferences_pb")
}
