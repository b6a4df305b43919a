/*
 * Supplies the text for the version snackbar, joining the app name from resources with the version
 * name, version code, protocol version code and a fixed sdk label into one line.
 */
package com.synetec.pluginyuneec

import android.app.Activity
import android.view.View
import com.synetec.coreutils.analytics.AnalyticsListener
import com.synetec.libplugins.protocol.ProtocolStatus
import com.synetec.libplugins.ui.VersionInfoSnackbar
import com.synetec.pluginyuneec.R
import java.util.Locale

class VersionInfo(activity: Activity, targetTouchView: View, analyticsChannel: AnalyticsListener) :
        VersionInfoSnackbar(activity, targetTouchView, analyticsChannel) {
  private val activity: Activity

  init {
    this.activity = activity
  }

  override fun buildVersionText(): String {
    // Locale.US keeps the %d protocol number in ASCII digits whatever the device locale is.
    return String.format(
        Locale.US, "%s ver. %s (build: %s, protocol: %d, sdk: %s)",
        activity.resources.getString(R.string.app_name), versionName, versionCode,
        ProtocolStatus.PROTOCOL_VERSION_CODE, "v0.14.5-1")
  }
}
