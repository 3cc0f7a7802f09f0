// Stand-in for play-services' TelemetryData: a version and a list of logged method calls, written to a parcel.
package com.google.android.gms.common.internal

import android.os.Parcel
import android.os.Parcelable

class TelemetryData(@JvmField val telemetryConfigVersion: Int, @JvmField val methodInvocations: List<*>?) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(telemetryConfigVersion)
        dest.writeList(methodInvocations)
    }
}
