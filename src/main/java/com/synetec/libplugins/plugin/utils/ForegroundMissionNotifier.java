/*
 * Puts the plugin service into the foreground while the drone is flying a waypoint mission, and
 * takes it out again when it reports any other flying state. onMessage is the only entry point. It
 * compares each flying state with a boolean, so each transition shows or hides the notification
 * only once. Showing builds one notification through helpers that fill a single builder in turn:
 * basic text and icon, priority, a tap intent to the launch activity, and a stop action that
 * broadcasts this plugin's identity. startForeground is called only after all of these have run.
 */
package com.synetec.libplugins.plugin.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.synetec.datastructs.states.FlyingStateType;
import com.synetec.libplugins.R;
import com.synetec.libplugins.plugin.PluginService;
import com.synetec.libplugins.protocol.Message;
import com.synetec.libplugins.protocol.MessageType;
import com.synetec.libplugins.protocol.message.dronestate.FlyingStateMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * If the mission is started execute {@link PluginService#startForeground} and shows a notification
 */
public class ForegroundMissionNotifier implements MessageListener {

    private static final Logger log = LoggerFactory.getLogger(ForegroundMissionNotifier.class);
    /**
     * Fixed id under which the foreground notification is registered with the system.
     */
    private static final int NOTIFICATION_ID = 42;
    /**
     * Kept per instance, so a new service starts in the background. It makes repeated flying
     * states of the same kind do nothing.
     */
    private boolean isForeground = false;

    private PluginService pluginService;
    private String notificationTitle;

    public ForegroundMissionNotifier(String notificationTitle, PluginService pluginService) {
        this.notificationTitle = notificationTitle;
        this.pluginService = pluginService;
    }

    @Override
    public void onMessage(Message message) {
        MessageType messageType = message.getType();
        // Messages of any other type are ignored. The cast below depends on FLYING_STATE messages
        // being FlyingStateMessage instances.
        if (MessageType.FLYING_STATE.equals(messageType)) {
            FlyingStateMessage flyingState = (FlyingStateMessage) message;
            boolean isInWaypointMission = FlyingStateType.IN_WAYPOINT_MISSION.equals(flyingState.getFlyingStateType());

            // Example: the states IN_WAYPOINT_MISSION, IN_WAYPOINT_MISSION, then any other state
            // show the notification once, do nothing, then hide it.
            if (isInWaypointMission && !isForeground) {
                showForegroundNotification();
                // The flag is set only after the show succeeds, so if building the notification
                // throws, the next mission state tries again.
                isForeground = true;
            } else if (!isInWaypointMission && isForeground) {
                hideForegroundNotification();
                isForeground = false;
            }
        }
    }

    private void showForegroundNotification() {
        log.debug("Putting in foreground");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(pluginService);
        setNotificationBasics(builder);
        setHighPriority(builder);
        addContentIntent(builder);
        addStopAction(builder);
        Notification notification = builder.build();
        // Flags are added to the built Notification so the system treats it as an ongoing
        // foreground-service notification rather than a dismissible one.
        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        pluginService.startForeground(NOTIFICATION_ID, notification);
    }

    private void addContentIntent(NotificationCompat.Builder builder) {
        Intent notificationIntent = new Intent(pluginService, pluginService.getLaunchActivityClass());
        int FLYING_MISSION_NOTIFICATION_REQUEST_CODE = 1291;
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with this request code and intent
        // before making a new one, so a stale tap intent is not reused.
        PendingIntent pendingIntent = PendingIntent.getActivity(pluginService, FLYING_MISSION_NOTIFICATION_REQUEST_CODE, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(pendingIntent);
    }

    private void setNotificationBasics(NotificationCompat.Builder builder) {
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setContentTitle(notificationTitle);
        builder.setContentText(pluginService.getString(R.string.flying_mission));
        // A fixed timestamp of 0 is used instead of the build time.
        builder.setWhen(0);
    }

    private void setHighPriority(NotificationCompat.Builder builder) {
        builder.setPriority(Notification.PRIORITY_MAX);
    }

    private void addStopAction(NotificationCompat.Builder builder) {
        // The broadcast carries this service's app name, package and service class name as extras,
        // so the broadcast identifies which plugin it came from.
        Intent notificationIntent = new Intent("com.synetec.libplugins.STOP_MISSION_INTENT");
        notificationIntent.putExtra("plugin_app_name", pluginService.getAppName());
        notificationIntent.putExtra("plugin_pkg_name", pluginService.getAppPackage());
        notificationIntent.putExtra("plugin_service_class_name", pluginService.getServiceName());
        // With request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent is kept
        // but its extras are replaced with the ones above.
        PendingIntent stopPendingIntent = PendingIntent.getBroadcast(pluginService, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.addAction(R.drawable.ic_action_stop
                , pluginService.getString(R.string.interrupt)
                , stopPendingIntent);
    }

    private void hideForegroundNotification() {
        // Passing true also removes the notification shown by startForeground.
        pluginService.stopForeground(true);
    }
}
