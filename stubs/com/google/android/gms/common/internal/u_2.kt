// Stand-in for play-services telemetry data: a version and a list of logged method calls, written to a parcel.
package com.google.android.gms.common.internal

import android.os.Parcel
import android.os.Parcelable

class u_2(@JvmField val a: Int, @JvmField val b: List<*>?) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(a)
        dest.writeList(b)
    }
}
