/*
 * Carries a Surface inside a command by flattening it to parcel bytes in the constructor and
 * rebuilding a Surface from those bytes whenever getSurface is called. The byte array is this
 * class's only field, so no live Surface reference is kept.
 */
package com.synetec.libplugins.protocol.command

import android.os.Parcel
import android.os.Parcelable
import android.view.Surface

import com.synetec.libplugins.protocol.MessageType

/**
 * Starts video stream for a given destination surface.
 * The surface is carried as its marshalled parcel bytes.
 */
class StartVideoStreamCommand : Command {

    internal val mSurfaceBytes: ByteArray

    internal object ParcelableUtil {

        fun marshall(parceable: Parcelable): ByteArray {
            val parcel = Parcel.obtain()
            parceable.writeToParcel(parcel, 0)
            val bytes: ByteArray = parcel.marshall()
            parcel.recycle()
            return bytes
        }

        fun unmarshall(bytes: ByteArray): Parcel {
            val parcel = Parcel.obtain()
            parcel.unmarshall(bytes, 0, bytes.size)
            // Rewinds so createFromParcel reads from the start, not from where unmarshall left the
            // position.
            parcel.setDataPosition(0)
            return parcel
        }

        fun <T> unmarshall(bytes: ByteArray, creator: Parcelable.Creator<T>): T {
            val parcel = unmarshall(bytes)
            return creator.createFromParcel(parcel).also { parcel.recycle() }
        }
    }

    constructor(surface: Surface) : super(MessageType.START_VIDEO_STREAM) {
        mSurfaceBytes = ParcelableUtil.marshall(surface)
    }

    /**
     * Builds a new Surface on every call.
     */
    fun getSurface(): Surface = ParcelableUtil.unmarshall(mSurfaceBytes, Surface.CREATOR)

}
