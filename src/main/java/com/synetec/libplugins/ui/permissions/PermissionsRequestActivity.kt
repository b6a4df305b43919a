/*
 * Runs the permission request that the notification launches: it reads the result receiver,
 * permission names and request code from the intent, requests each permission, keeps only those
 * not granted and sends them back as PermissionHolder parcels before finishing.
 */
package com.synetec.libplugins.ui.permissions

import android.os.Bundle
import android.os.ResultReceiver
import android.support.v7.app.AppCompatActivity
import org.slf4j.LoggerFactory

class PermissionsRequestActivity : AppCompatActivity() {
    private val logger = LoggerFactory.getLogger(PermissionsRequestActivity::class.java)
    lateinit var resultReceiver: ResultReceiver

    override fun onStart() {
        super.onStart()

        // TODO should probably check for intent validity
        resultReceiver = intent.getParcelableExtra(RequestExtra.KEY_RESULT_RECEIVER.toString())
        val permissions = intent.getStringArrayExtra(RequestExtra.KEY_PERMISSIONS.toString())
        // Returned to the receiver as its result code; defaults to 0 when the extra is absent.
        val requestCode = intent.getIntExtra(RequestExtra.KEY_REQUEST_CODE.toString(), 0)

        // toList waits for every permission's answer, so the result is sent once; if every
        // permission is granted, an empty array is sent.
        com.tbruyelle.rxpermissions2.RxPermissions(this)
                .requestEach(*permissions)
                .filter(UngrantedFilter)
                .map(PermissionMapper)
                .toList()
                .doOnSuccess {
                    sendResult(requestCode, it)
                }
                .subscribe({
                    finish()
                }, {
                    logger.error("error in rx: ", it)
                })
    }

    private fun sendResult(requestCode: Int, result: List<PermissionHolder>) {
        val bundle = Bundle()
        logger.debug("forwarding list of ungranted permissions: {}", result.joinToString())
        bundle.putParcelableArray(RequestExtra.KEY_PERMISSIONS.toString(), result.toTypedArray())
        resultReceiver.send(requestCode, bundle)
    }
}
