/*
 * Carries one permission's name, grant state and rationale flag through a Parcel, so a permission
 * result can travel inside a Bundle sent through a ResultReceiver.
 */
package com.synetec.libplugins.ui.permissions

import android.os.Parcel
import android.os.Parcelable

data class PermissionHolder(val name: String,
                            val granted: Boolean,
                            val shouldShowRequestPermissionRationale: Boolean) : Parcelable {
    /**
     * Reads the fields in the same order writeToParcel writes them: the string, then granted, then
     * the rationale flag, with any nonzero byte read as true.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeByte(if (granted) 1 else 0)
        parcel.writeByte(if (shouldShowRequestPermissionRationale) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PermissionHolder> {
        override fun createFromParcel(parcel: Parcel): PermissionHolder {
            return PermissionHolder(parcel)
        }

        override fun newArray(size: Int): Array<PermissionHolder?> {
            return arrayOfNulls(size)
        }
    }
}
