/*
 * Asks the user for the app's missing runtime permissions, either directly from a given activity
 * or by posting a high-priority notification whose tap opens PermissionsRequestActivity. On the
 * notification path the Single's emitter goes into a PermissionResultReceiver inside the launch
 * intent, so the Single succeeds only when that activity sends its result back. Both entry points
 * share ranOnce, which makes later calls return empty results once a request has finished.
 */
package com.synetec.libplugins.ui.permissions

import android.annotation.TargetApi
import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.support.v4.app.NotificationCompat
import com.synetec.libplugins.R
import com.synetec.libplugins.plugin.utils.PermissionUtils
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import org.slf4j.LoggerFactory

object PermissionNotifier {
    private val logger = LoggerFactory.getLogger(PermissionNotifier::class.java)

    /**
     * Serves as the PendingIntent request code and the notification id, and is passed to the
     * activity, which returns it as the result code.
     */
    private val requestCode = 1201

    private val channelId = "PERMISSIONS_NOTIFICATION_CHANNEL"
    private val vibrationPattern = longArrayOf(0, 100, 50, 100, 50, 100)
    private val notificationTag = "PluginPermissions"
    /**
     * Process-wide flag, set only when a request stream completes or the notification Single
     * succeeds, so a dismissed or unfinished request leaves it false and allows another attempt.
     */
    private var ranOnce = false

    @JvmStatic
    fun requestPermissions(activity: Activity): Observable<com.tbruyelle.rxpermissions2.Permission> {
        // Emits one Permission per name from getRequestedPermissions when something is missing and
        // no request has finished yet; otherwise it completes at once without emitting.
        if(!ranOnce && PermissionUtils.hasMissingPermissions(activity)) {
            val rxPermissions = com.tbruyelle.rxpermissions2.RxPermissions(activity)
            return rxPermissions.requestEach(*PermissionUtils.getRequestedPermissions(activity)).doOnComplete {
                ranOnce = true
            }
        }
        return Observable.empty()
    }

    @JvmStatic
    fun showPermissionsRequestNotification(context: Context): Single<List<com.tbruyelle.rxpermissions2.Permission>> {
        // Nothing to ask gives an empty list, not an error.
        if (ranOnce || !PermissionUtils.hasMissingPermissions(context)) return Single.just(listOf())

        return createRequestSingle(context)
                .doOnSuccess { ranOnce = true }
    }

    private fun createRequestSingle(context: Context): Single<List<com.tbruyelle.rxpermissions2.Permission>> {
        // Nothing runs until subscription; each subscription builds a new receiver and reposts the
        // notification under the same tag and id, replacing the earlier one.
        return Single.create<List<com.tbruyelle.rxpermissions2.Permission>> { emitter ->
            val intent = buildRequestIntent(context, emitter)
            // FLAG_UPDATE_CURRENT makes an existing pending intent with this request code take the
            // new extras, so the newest receiver is the one delivered.
            val pendingIntent: PendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT)

            val mNotificationManager: NotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // 26-only
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Channels exist only from API 26; creating one with an existing id updates it
                // instead of adding another.
                val mNotificationChannel = buildChannel(context)
                mNotificationManager.createNotificationChannel(mNotificationChannel)
            }

            val notification = createNotification(context, pendingIntent)
            // TODO maybe specific requestCode parameter
            mNotificationManager.notify(notificationTag, requestCode, notification)
        }
    }

    private fun buildRequestIntent(context: Context, emitter: SingleEmitter<List<com.tbruyelle.rxpermissions2.Permission>>): Intent {
        logger.debug("createPermissionRequestIntent()")

        val intent = Intent(context, PermissionsRequestActivity::class.java)
        // set the result receiver
        val resultReceiver = PermissionResultReceiver(emitter)
        intent.putExtra(RequestExtra.KEY_RESULT_RECEIVER.toString(), resultReceiver)
        // The activity requests exactly the names in this array.
        intent.putExtra(RequestExtra.KEY_PERMISSIONS.toString(), PermissionUtils.getRequestedPermissions(context))
        intent.putExtra(RequestExtra.KEY_REQUEST_CODE.toString(), requestCode)
        return intent
    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun buildChannel(context: Context): NotificationChannel {
        val resources = context.resources
        val channel = NotificationChannel(channelId, resources.getString(R.string.plugin_notification_channel_name, context.getAppName()), NotificationManager.IMPORTANCE_HIGH)
        channel.description = resources.getString(R.string.plugin_notification_channel_desc, context.getAppName())
        channel.enableLights(true)
        channel.lightColor = Color.RED
        channel.vibrationPattern = vibrationPattern
        channel.enableVibration(true)
        return channel
    }

    private fun createNotification(context: Context, pendingIntent: PendingIntent): Notification {
        val resources = context.resources
        val builder: NotificationCompat.Builder = NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_synetec_logo_compact)
                .setContentTitle(resources.getString(R.string.plugin_notification_channel_name, context.getAppName()))
                .setContentText(resources.getString(R.string.plugin_permissions_short_description, context.getAppName()))
                .setStyle(NotificationCompat.BigTextStyle().bigText(resources.getString(R.string.plugin_permissions_long_description, context.getAppName())))
                .setOngoing(true)
                .setAutoCancel(true)
                .setWhen(0)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH)

        // below 26
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Before API 26 there is no channel, so lights and vibration are set on the
            // notification itself.
            builder.setLights(Color.RED, 100, 50)
            builder.setVibrate(vibrationPattern)
        }

        val notification = builder.build()
        return notification
    }

    private fun Context.getAppName(): String {
        // A labelRes of zero means the label is a plain string rather than a string resource.
        return if (this.applicationInfo.labelRes == 0)
            this.applicationInfo.nonLocalizedLabel.toString()
        else
            this.getString(this.applicationInfo.labelRes)
    }
}
