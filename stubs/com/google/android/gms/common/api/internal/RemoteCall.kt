// Stand-in for play-services' RemoteCall: the call run with a client and a task completion source.
package com.google.android.gms.common.api.internal

fun interface RemoteCall {
    fun accept(client: Any?, completionSource: Any?)
}
