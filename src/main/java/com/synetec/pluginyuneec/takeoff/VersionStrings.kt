package com.synetec.pluginyuneec.takeoff

import com.synetec.coreutils.VersionUtils.Version
import com.yuneec.sdk.Info
import com.yuneec.sdk.YuneecSt16
import java.util.Locale

/**
 * Formats the autopilot firmware version.
 */
fun Info.Version.formatVersion() =
        Version(String.format(Locale.US, "%d.%d.%d",
                autopilotSoftwareVendorMajor,
                autopilotSoftwareVendorMinor,
                autopilotSoftwareVendorPatch))

/**
 * Formats the ST16 firmware version.
 */
fun YuneecSt16.M4Version.formatVersion() =
        Version(String.format(Locale.US, "%d.%d.%d",
                major,
                minor,
                patch))
