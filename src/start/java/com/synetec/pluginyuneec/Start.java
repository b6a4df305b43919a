package com.synetec.pluginyuneec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.synetec.libplugins.plugin.utils.PermissionUtils;
import com.synetec.libplugins.ui.MultiStateCardView;
import com.synetec.libplugins.ui.SingleStateCardView;
import com.yuneec.sdk.Connection;
import com.yuneec.sdk.Info;
import com.yuneec.sdk.Telemetry;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: runs the plug-in app under Robolectric, the Android host on this machine. Robolectric
 * creates PluginYuneecApp from the manifest and starts the launcher activity; the start does only
 * the host's part of the binding, handing the service's binder to the bind. The drone is the SDK
 * stand-in, which the start plays: it is found, then reports a position, attitude, velocity and
 * battery. It prints what the screen's cards show, then ends.
 * <p>
 * Run it with {@code mvn -B -q test -Dtest=Start}.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    private static ServiceController<PluginYuneecService> served;

    @Test
    public void start() {
        PluginYuneecActivity activity = launch();
        connectDrone(activity, "H520");
        for (int i = 0; i < 20; i++) {
            feedTelemetry();
            runFor(100);
        }

        System.out.println("Drone type: " + text(activity, R.id.drone_type_text_view));
        printCard(activity, R.id.drone_status_single_state_view);
        printCard(activity, R.id.in_mission_single_state_view);
        printCard(activity, R.id.position_multi_state_view);
        printCard(activity, R.id.attitude_multi_state_view);
        printCard(activity, R.id.velocity_multi_state_view);
        printCard(activity, R.id.battery_single_state_view);
    }

    /**
     * Starts the launcher activity as Android does. Binding to the service reaches the service's
     * own binder. The permissions named are those the user has not granted.
     */
    public static PluginYuneecActivity launch(String... denied) {
        serve(denied);
        return Robolectric.buildActivity(PluginYuneecActivity.class).setup().get();
    }

    /**
     * Creates the plug-in service, with the permissions the user granted at install (all but those
     * named), and does the host's part of binding to it: a bind to the service reaches the
     * service's own binder. A service served before in this process is destroyed first: one plug-in
     * service runs at a time, as on a device.
     */
    public static ServiceController<PluginYuneecService> serve(String... denied) {
        Application app = RuntimeEnvironment.getApplication();
        if (served != null)
            served.destroy();
        Connection.listeners.clear();
        shadowOf(app).grantPermissions(PermissionUtils.getRequestedPermissions(app));
        shadowOf(app).denyPermissions(denied);
        Intent intent = new Intent(app, PluginYuneecService.class);
        ServiceController<PluginYuneecService> service = Robolectric.buildService(PluginYuneecService.class, intent).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PluginYuneecService.class), service.get().onBind(intent));
        served = service;
        return service;
    }

    /**
     * Plays the drone being found, once, by each plugin that has asked for the connection, until
     * the screen shows it connected (a plugin left by an earlier run in this process may ask late).
     */
    public static void connectDrone(PluginYuneecActivity activity, String productName) {
        Info.product.productName = productName;
        Set<Connection.Listener> found = new HashSet<>();
        SingleStateCardView status = activity.findViewById(R.id.drone_status_single_state_view);
        for (int i = 0; i < 300 && !"Connected".equals(status.getValue()); i++) {
            for (Connection.Listener listener : Connection.listeners)
                if (found.add(listener))
                    listener.onDiscoverCallback();
            runFor(100);
        }
    }

    /**
     * Plays the drone reporting where it is, how it is turned, how fast it goes and its battery,
     * as it does many times a second.
     */
    public static void feedTelemetry() {
        Telemetry.Position position = new Telemetry.Position();
        position.latitudeDeg = 46.5197123456;
        position.longitudeDeg = 6.5668;
        position.relativeAltitudeM = 50f;
        position.absoluteAltitudeM = 450f;
        Telemetry.positionListener.onPositionCallback(position);

        Telemetry.AttitudeEulerAngle attitude = new Telemetry.AttitudeEulerAngle();
        attitude.yawDeg = 90f;
        attitude.pitchDeg = -2.5f;
        attitude.rollDeg = 1.25f;
        Telemetry.attitudeEulerAngleListener.onAttitudeEulerAngleCallback(attitude);

        Telemetry.GroundSpeedNED speed = new Telemetry.GroundSpeedNED();
        speed.velocityNorthMS = 3f;
        speed.velocityEastMS = 4f;
        speed.velocityDownMS = 0.5f;
        Telemetry.groundSpeedNEDListener.onGroundSpeedNEDCallback(speed);

        Telemetry.Battery battery = new Telemetry.Battery();
        battery.remainingPercent = 0.87f;
        Telemetry.batteryListener.onBatteryCallback(battery);
    }

    /**
     * Runs the main thread's looper for the given time, as Android's main thread does.
     */
    public static void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static String text(PluginYuneecActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void printCard(PluginYuneecActivity activity, int id) {
        Object card = activity.findViewById(id);
        if (card instanceof SingleStateCardView) {
            SingleStateCardView single = (SingleStateCardView) card;
            System.out.println(single.getLabel() + ": " + single.getValue());
        } else {
            MultiStateCardView multi = (MultiStateCardView) card;
            System.out.println(multi.getLabels() + ": " + multi.getValues());
        }
    }
}
