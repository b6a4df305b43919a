/*
 * Receives the activity's result on the main thread and completes the pending Single: it unparcels
 * the PermissionHolder array from the bundle, turns each entry back into an RxPermissions
 * Permission and calls onSuccess with that list.
 */
package com.synetec.libplugins.ui.permissions

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import io.reactivex.SingleEmitter
import org.slf4j.LoggerFactory

class PermissionResultReceiver(private val emitter: SingleEmitter<List<com.tbruyelle.rxpermissions2.Permission>>) : ResultReceiver(Handler(Looper.getMainLooper())) {
    companion object {
        private val logger = LoggerFactory.getLogger(PermissionResultReceiver::class.java)
    }

    override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
        logger.debug("onReceiveResult()")
        // the bundle needs this class loader to unparcel PermissionHolder instances
        resultData.classLoader = PermissionHolder::class.java.classLoader
        val result = resultData.getParcelableArray(RequestExtra.KEY_PERMISSIONS.toString())
        // Order is kept, so the list matches the order in which the activity collected the
        // holders.
        val transformed = result.map {
            with(it as PermissionHolder) { com.tbruyelle.rxpermissions2.Permission(this.name, this.granted, this.shouldShowRequestPermissionRationale) }
        }
        emitter.onSuccess(transformed)
    }
}
