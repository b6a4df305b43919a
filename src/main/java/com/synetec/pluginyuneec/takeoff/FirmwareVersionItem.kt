/*
 * Checks the autopilot and ST16 firmware versions against minimum versions and reports the result
 * as a take-off item. start reads the autopilot version once and subscribes to the ST16 version
 * stream. Each arriving version or stream error reruns updateResult, which fires UNKNOWN until
 * both versions are known, then ITEM_FAILS or ITEM_PASSES. getTakeOffItem shows both versions,
 * adding help text unless the check succeeded.
 */
package com.synetec.pluginyuneec.takeoff

import android.content.Context
import com.synetec.coreutils.VersionUtils.Version
import com.synetec.datastructs.takeoffItem.TakeOffItem
import com.synetec.datastructs.takeoffItem.TakeOffItemState
import com.synetec.pluginyuneec.R
import com.synetec.pluginyuneec.control.RemoteInputController
import com.synetec.pluginyuneec.sdkadapter.InfoGateway
import com.yuneec.sdk.YuneecSt16
import io.reactivex.functions.Function

/**
 * A take-off item that checks if both the autopilot firmware and the ST16 firmware are
 * compatible.
 */
class FirmwareVersionItem(private val appContext: Context,
                          private val yuneecInfo: InfoGateway,
                          private val rxSt16: RemoteInputController)
    : TakeOffItemBase(true) {

    companion object {
        private const val ITEM_ID = "YUNEEC-Firmware"
    }

    /**
     * stop calls clear rather than dispose, which keeps the container usable so a later start can
     * add a new subscription.
     */
    private val disposables = io.reactivex.disposables.CompositeDisposable()
    private var autopilotVersion: Version? = null
    /**
     * Not reset by stop, so after a restart the previous ST16 version stays in use until a new one
     * is emitted.
     */
    private var st16Version: Version? = null

    override fun getTakeOffItem(): TakeOffItem {
        val resources = appContext.resources

        return when (state) {
            TakeOffItemState.STATE_SUCCEEDED -> {
                val infoText = resources.getString(R.string.firmware_version_ng,
                        autopilotVersion, st16Version)
                TakeOffItem(ITEM_ID, state, infoText)
            }
            // Failure and warning reuse the success text and add the help text.
            TakeOffItemState.STATE_FAILED,
            TakeOffItemState.STATE_WARNING -> {
                val infoText = resources.getString(R.string.firmware_version_ng,
                        autopilotVersion, st16Version)
                val helptext = resources.getString(R.string.firmware_version_h520_help)
                TakeOffItem(ITEM_ID, state, infoText, helptext)
            }
            else -> {
                val infoText = resources.getString(R.string.firmware_version_unknown)
                val helptext = resources.getString(R.string.firmware_version_h520_help)
                TakeOffItem(ITEM_ID, state, infoText, helptext)
            }
        }
    }

    override fun start() {
        // Read once per start; a null version keeps the result UNKNOWN.
        autopilotVersion = yuneecInfo.version?.formatVersion()
        // A stream error goes to updateState, which re-evaluates with what is known; with no ST16
        // version yet that means UNKNOWN.
        disposables.add(rxSt16.m4Version
                .map(FirmwareVersionMapper)
                .subscribe({ this.handleSt16Version(it) }, { this.updateState() }))

        // Runs even if no ST16 version has arrived, firing UNKNOWN in that case.
        updateResult()
    }

    override fun stop() {
        disposables.clear()
    }

    private fun handleSt16Version(version: Version) {
        st16Version = version
        updateResult()
    }

    private fun updateState() {
        updateResult()
    }

    private fun updateResult() {
        val ap = autopilotVersion
        val remote = st16Version

        // Each device has its own threshold, 1.4.0 for the autopilot and 0.33.0 for the ST16;
        // either failing the isOlderThan check fails the item.
        if (ap == null || remote == null) {
            fire(Trigger.UNKNOWN)
        } else if (ap.isOlderThan("1.4.0") ||
                remote.isOlderThan("0.33.0")) {
            fire(Trigger.ITEM_FAILS)
        } else {
            fire(Trigger.ITEM_PASSES)
        }
    }

    private object FirmwareVersionMapper : Function<YuneecSt16.M4Version, Version> {
        /**
         * Builds a "major.minor.patch" Version through the extension in VersionStrings, formatted
         * with Locale.US.
         */
        override fun apply(it: YuneecSt16.M4Version) =
                it.formatVersion()
    }
}
