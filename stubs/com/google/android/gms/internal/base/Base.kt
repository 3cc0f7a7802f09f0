// Stand-in for play-services binder-proxy base: zaa() starts a parcel for the remote interface,
// zad() sends it one-way; zac.zac writes a parcelable (a presence flag, then its fields).
package com.google.android.gms.internal.base

import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable

open class zaa(@JvmField val remote: IBinder, @JvmField val descriptor: String) {
    fun zaa(): Parcel = Parcel.obtain().also { it.writeInterfaceToken(descriptor) }

    fun zad(code: Int, data: Parcel) {
        try {
            remote.transact(code, data, null, IBinder.FLAG_ONEWAY)
        } finally {
            data.recycle()
        }
    }
}

object zac {
    @JvmStatic fun zac(parcel: Parcel, value: Parcelable?) {
        if (value == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            value.writeToParcel(parcel, 0)
        }
    }
}
