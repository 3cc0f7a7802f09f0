// Stand-in for the preferences DataStore factory: s() makes a store kept in the produced file.
package android.support.v4.media.session

import java.io.File

object a_2 {
    @JvmStatic fun s(corruptionHandler: p7.g_2, migrations: Any?, scope: kotlinx.coroutines.CoroutineScope, produceFile: () -> File): i8.c_2 =
        i8.c_2(y0.c0_2(produceFile, corruptionHandler, scope))
}
