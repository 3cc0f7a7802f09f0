// Stand-in for play-services API internals: a holder of a job's disk cache provider (c) and
// pool (d), and the remote call run with a client and a task completion source.
package com.google.android.gms.common.api.internal

class g1_2(@JvmField val c: Any?, @JvmField val d: Any?)

fun interface u_2 {
    fun accept(client: Any?, completionSource: Any?)
}
