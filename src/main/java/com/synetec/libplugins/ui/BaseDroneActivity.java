/*
 * Abstract base activity that shows live telemetry from a drone reached through a plugin client,
 * and offers buttons and menu entries to open the capture app and legal pages. onCreate validates
 * the manifest declaration, sets up analytics, builds the views and requests permissions. Only
 * when the permission request succeeds does it connect the message monitor and subscribe one Rx
 * stream per message type. Each stream extracts its payload, switches to the main thread and
 * writes the result into a card view. Orientation changes rebuild the layout in place, and the
 * animated flag carries the displayed values across that rebuild.
 */
package com.synetec.libplugins.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.synetec.coreutils.analytics.AnalyticsListener;
import com.synetec.coreutils.analytics.CrashlyticsAnalytics;
import com.synetec.coreutils.analytics.AnalyticsEvent;
import com.synetec.coreutils.analytics.events.PluginActivityDisplayedEvent;
import com.synetec.coreutils.analytics.events.PluginCaptureLaunchedEvent;
import com.synetec.coreutils.analytics.events.PluginCaptureNotInstalledEvent;
import com.synetec.coreutils.analytics.events.PluginPrivacyPolicyOpenedEvent;
import com.synetec.datastructs.Attitude;
import com.synetec.datastructs.Battery;
import com.synetec.datastructs.ConnectedDrone;
import com.synetec.datastructs.ConnectionState;
import com.synetec.datastructs.ErrorDescriptor;
import com.synetec.datastructs.Position;
import com.synetec.datastructs.Velocity;
import com.synetec.datastructs.states.FlyingStateType;
import com.synetec.libplugins.R;
import com.synetec.libplugins.client.PluginClient;
import com.synetec.libplugins.protocol.IntentProtocol;
import com.synetec.libplugins.protocol.message.MessageSerializer;
import com.synetec.libplugins.protocol.message.dronestate.AttitudeMessage;
import com.synetec.libplugins.protocol.message.dronestate.BatteryMessage;
import com.synetec.libplugins.protocol.message.dronestate.ConnectedDroneMessage;
import com.synetec.libplugins.protocol.message.dronestate.ConnectionStateMessage;
import com.synetec.libplugins.protocol.message.dronestate.FlyingStateMessage;
import com.synetec.libplugins.protocol.message.dronestate.PositionMessage;
import com.synetec.libplugins.protocol.message.dronestate.VelocityMessage;
import com.synetec.libplugins.protocol.message.response.DroneAlertMessage;
import com.synetec.libplugins.reconnect.PluginConnectionMonitor;
import com.synetec.libplugins.ui.permissions.PermissionNotifier;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base activity showing the state of the connected drone.
 */
public abstract class BaseDroneActivity extends RxAppCompatActivity {
    private static final Logger logger = LoggerFactory.getLogger(BaseDroneActivity.class);

    /**
     * Last drone reported by a ConnectedDroneMessage; it stays null until the first one arrives,
     * and is attached to the capture-app launch intent when present.
     */
    private ConnectedDrone connectedDrone;


    /**
     * Reassigned on every initViews call, so a reference kept from before a configuration change
     * points at a view that is no longer displayed.
     */
    protected SingleStateCardView droneStatusCard;

    protected CheckBox useSimulatorCheckBox;

    /**
     * Assigned in initAnalytics, which must run before initViews because setupAppNameView passes
     * this channel on.
     */
    protected AnalyticsListener analyticsChannel;

    private TextView droneTypeView;
    private SingleStateCardView inMissionView;
    private MultiStateCardView positionView;
    private MultiStateCardView attitudeView;
    private MultiStateCardView velocityView;
    private SingleStateCardView batteryView;

    /**
     * The error dialog currently shown, if any; showError replaces it, and its dismiss listener
     * clears the field.
     */
    private AlertDialog errorDialog;


    /**
     * False until the first initViews call. After that, the view fields hold the previous
     * hierarchy, whose values are saved and restored instead of replaying the entrance animation.
     */
    private boolean animated;

    /**
     * Supplies the intent from which subscribeToMessages builds the PluginClient that feeds the
     * message monitor.
     */
    protected abstract Intent createClientIntent();

    /**
     * Subclasses return true to show the simulator checkbox; initViews then also shrinks the
     * capture button text to 10sp to make room.
     */
    protected boolean isSimulatorEnabled() {
        return false;
    }

    /**
     * Every telemetry stream is observed through this monitor; it is connected to a client only
     * after permissions succeed.
     */
    protected PluginConnectionMonitor messageBus = new PluginConnectionMonitor();

    @Override
    @SuppressLint("CheckResult")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Throws if the manifest lacks orientation handling or singleTask launch mode; orientation
        // must be declared because onConfigurationChanged rebuilds the views instead of letting
        // the activity be recreated.
        checkActivityConfig();

        initAnalytics();
        initViews();

        // Collects every permission result into one list, passes it to the hook, then drops it so
        // that completion triggers subscribeToMessages. If the request fails, the error is only
        // logged and no telemetry subscription is made.
        PermissionNotifier.requestPermissions(this)
                .toList()
                .doOnSuccess(this::onPermissionsResult)
                .ignoreElement()
                .subscribe(this::subscribeToMessages, error -> logger.error("Failure requesting permissions.", error));

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Logged on every resume, not just the first display.
        analyticsChannel.onEvent(new PluginActivityDisplayedEvent());
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The activity is not recreated on rotation, so the layout is re-inflated for the new
        // configuration and initViews copies the shown values across.
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu visible.
        getMenuInflater().inflate(R.menu.main_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each legal-page entry consumes the click; any other item falls through to the default
        // handling.
        if (item.getItemId() == R.id.menu_disclaimer) {
            openDisclaimer();
            return true;
        } else if (item.getItemId() == R.id.menu_privacy_policy) {
            openPrivacyPolicy();
            return true;
        } else if (item.getItemId() == R.id.menu_eula) {
            openEula();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void openDisclaimer() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("web_view_url", getString(R.string.uri_disclaimer));
        startActivity(intent);
    }

    private void openPrivacyPolicy() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("web_view_url", getString(R.string.uri_privacy_policy));
        startActivity(intent);

        analyticsChannel.onEvent(new PluginPrivacyPolicyOpenedEvent());
    }

    private void openEula() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("web_view_url", getString(R.string.uri_eula));
        startActivity(intent);

        analyticsChannel.onEvent(new PluginPrivacyPolicyOpenedEvent());
    }

    private void checkActivityConfig() {
        ActivityInfo activityInfo = loadActivityInfo();
        // If the activity's own component cannot be resolved, the manifest checks are skipped
        // rather than failing.
        if (activityInfo == null) {
            return;
        }
        // configChanges is a bit mask, so the orientation bit is isolated and compared. Other
        // flags set alongside it do not matter.
        if ((activityInfo.configChanges & ActivityInfo.CONFIG_ORIENTATION) != ActivityInfo.CONFIG_ORIENTATION) {
            throw new RuntimeException("\"android:configChanges\" should set \"orientation\" in the declaration of " + this.getClass().getSimpleName() + " in AndroidManifest.xml!");
        }
        if (activityInfo.launchMode != ActivityInfo.LAUNCH_SINGLE_TASK) {
            throw new RuntimeException("\"android:launchMode\" should be set to \"singleTask\" in the declaration of " + this.getClass().getSimpleName() + " in AndroidManifest.xml!");
        }
    }

    private ActivityInfo loadActivityInfo() {
        try {
            return getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    protected void initViews() {
        // Replaces the whole view hierarchy, so every findViewById lookup and listener below must
        // be repeated on each call.
        setContentView(R.layout.activity_plugin);

        setupToolbar();


        String dtvText = null;
        String dscText = null;
        String imsText = null;
        ArrayList<String> posValues = null;
        ArrayList<String> attValues = null;
        ArrayList<String> velValues = null;
        String bscText = null;
        // The fields still reference the old hierarchy at this point, so the values must be read
        // before the lookups below overwrite them.
        if (animated) {
            //save state
            dtvText = droneTypeView.getText().toString();
            dscText = droneStatusCard.getValue();
            imsText = inMissionView.getValue();
            posValues = positionView.getValues();
            attValues = attitudeView.getValues();
            velValues = velocityView.getValues();
            bscText = batteryView.getValue();
        }

        ((TextView) findViewById(R.id.plugin_app_name_text_view)).setText(getAppName());


        droneTypeView = (TextView) findViewById(R.id.drone_type_text_view);
        droneStatusCard = (SingleStateCardView) findViewById(R.id.drone_status_single_state_view);
        inMissionView = (SingleStateCardView) findViewById(R.id.in_mission_single_state_view);
        positionView = (MultiStateCardView) findViewById(R.id.position_multi_state_view);
        attitudeView = (MultiStateCardView) findViewById(R.id.attitude_multi_state_view);
        velocityView = (MultiStateCardView) findViewById(R.id.velocity_multi_state_view);
        batteryView = (SingleStateCardView) findViewById(R.id.battery_single_state_view);
        useSimulatorCheckBox = (CheckBox) findViewById(R.id.use_simulator_check_box);
        // The first build plays the entrance animation. Later builds restore the values captured
        // above, because the fresh layout starts with its defaults.
        if (!animated) {
            animated = true;
            animateIn(findViewById(R.id.activity_plugin_root_linear_layout), 0);
        } else {
            //restore state
            droneTypeView.setText(dtvText);
            droneStatusCard.setValue(dscText);
            inMissionView.setValue(imsText);
            positionView.setValues(posValues);
            attitudeView.setValues(attValues);
            velocityView.setValues(velValues);
            batteryView.setValue(bscText);
        }


        Button b = ((Button) findViewById(R.id.open_capture_button));
        if (isSimulatorEnabled()) {
            useSimulatorCheckBox.setVisibility(View.VISIBLE);
            b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        }
        // The new button from this inflation needs its own listener; the old listener left with
        // the discarded hierarchy.
        b.setOnClickListener(v -> openCaptureApp());


        // Runs last so it attaches to the app name text view of the layout just inflated.
        setupAppNameView();
    }

    private void openCaptureApp() {
        // The capture app is detected by package lookup. When a drone is known, its
        // ConnectedDroneMessage is serialized to JSON and passed as a one-element string array, so
        // the capture app starts already aware of the drone. Without a known drone, the app is
        // launched with no extra.
        if (isCaptureInstalled()) {
            Intent i = getPackageManager().getLaunchIntentForPackage("com.synetec.pix4dmapper");
            if (i != null && connectedDrone != null) {
                String connectedDroneMsg = MessageSerializer.toJson(new ConnectedDroneMessage(connectedDrone));
                i.putExtra(IntentProtocol.getCAPTURE_LAUNCH_MESSAGES(), new String[] {connectedDroneMsg});
            }

            startActivity(i);

            analyticsChannel.onEvent(new PluginCaptureLaunchedEvent());
        } else {
            analyticsChannel.onEvent(new PluginCaptureNotInstalledEvent());

            // If the package is absent, a separate activity explains this and is given the package
            // and display name to point the user at.
            MissingApkDialogActivity.start(this, getResources().getString(R.string.capture_app_not_installed),
                    "com.synetec.pix4dmapper", "Pix4Dcapture");
        }
    }

    protected void setupAppNameView() {
        final TextView pluginAppNameTextView = (TextView) findViewById(R.id.plugin_app_name_text_view);
        // Guarded because the layout may lack this view; without it no version snackbar is
        // attached.
        if (pluginAppNameTextView != null) {
            VersionInfoSnackbar.attach(this, pluginAppNameTextView, analyticsChannel);
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The toolbar hides its title and up arrow because the layout shows the app name in
            // its own text view.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);

        }
    }

    // Fades and slides the view and its children in one after another; returns the next delay step.
    private int animateIn(View view, int delay) {
        // Cancelling first lets the reset to offset and transparent take effect even if an earlier
        // animation is still running.
        view.animate().cancel();
        view.setTranslationY(100);
        view.setAlpha(0);
        // Views are visited depth first in pre-order, each starting 25 ms after the previous one.
        // For a root with two leaf children: root starts at 0 ms, the first child at 25 ms, the
        // second at 50 ms, and 3 is returned.
        view.animate().alpha(1).translationY(0).setDuration(500).setStartDelay(delay++ * 25).setInterpolator(new FastOutSlowInInterpolator());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0, n = group.getChildCount(); i < n; i++) {
                delay = animateIn(group.getChildAt(i), delay);
            }
        }
        return delay;
    }

    /**
     * Hook that receives every permission result before telemetry subscriptions start; empty by
     * default.
     */
    protected void onPermissionsResult(List<com.tbruyelle.rxpermissions2.Permission> results) {
    }

    @SuppressLint("CheckResult")
    private void subscribeToMessages() {
        // Must be connected before the observe calls below so that each stream comes from this
        // client.
        messageBus.connectTo(new PluginClient(this, createClientIntent()));

        // Each stream is disposed on the matching lifecycle event and delivered on the main thread
        // because the update methods touch views. An error is logged and ends only that one
        // stream.
        messageBus.observe(PositionMessage.class)
                .compose(bindToLifecycle())
                .map(PositionMessage::getPosition)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(position -> {
                    updatePosition(position);
                }, error -> {
                    logger.error("Error in Rx sub", error);
                });

        messageBus.observe(AttitudeMessage.class)
                .compose(bindToLifecycle())
                .map(AttitudeMessage::getAttitude)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(attitude -> {
                    updateAttitude(attitude);
                }, error -> {
                    logger.error("Error in Rx sub", error);
                });

        messageBus.observe(VelocityMessage.class)
                .compose(bindToLifecycle())
                .map(VelocityMessage::getVelocity)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(velocity -> {
                    updateVelocity(velocity);
                }, error -> {
                    logger.error("Error in Rx sub", error);
                });

        messageBus.observe(BatteryMessage.class)
                .compose(bindToLifecycle())
                .map(BatteryMessage::getBattery)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(battery -> {
                    updateBattery(battery);
                }, error -> {
                    logger.error("Error in Rx sub", error);
                });

        messageBus.observe(ConnectedDroneMessage.class)
                .compose(bindToLifecycle())
                .map(ConnectedDroneMessage::getConnectedDrone)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(drone -> {
                    updateConnectedDrone(drone);
                }, error -> {
                    logger.error("Error in Rx sub", error);
                });

        messageBus.observe(ConnectionStateMessage.class)
                .compose(bindToLifecycle())
                .map(ConnectionStateMessage::getConnectionState)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(connectionState -> {
                    updateConnectionState(connectionState);
                }, error -> {
                    logger.error("Error in Rx sub", error);
                });

        messageBus.observe(FlyingStateMessage.class)
                .compose(bindToLifecycle())
                .map(FlyingStateMessage::getFlyingStateType)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(flyingStateType -> {
                    updateFlyingState(flyingStateType);
                }, error -> {
                    logger.error("Error in Rx sub", error);
                });

        // Only alerts carrying the CONNECTION code reach the dialog; all other alert codes are
        // dropped here.
        messageBus.observe(DroneAlertMessage.class)
                .compose(bindToLifecycle())
                .map(DroneAlertMessage::getErrorDescriptor)
                .filter(errorDescriptor -> {
                    return errorDescriptor.hasCode(ErrorDescriptor.ErrorCode.CONNECTION);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(errorDescriptor -> {
                    showError(errorDescriptor);
                }, error -> {
                    logger.error("Error in Rx sub", error);
                });

        // Called last, after every observer above is registered.
        messageBus.broadcast();
    }


    protected void initAnalytics() {
        try {
            // Answers.getInstance may throw IllegalStateException, which is caught below.
            analyticsChannel = new CrashlyticsAnalytics(com.crashlytics.android.answers.Answers.getInstance());
        } catch (IllegalStateException e) {
            logger.error("Cannot initialize analytics channel", e);

            // The fallback keeps analyticsChannel non-null, so callers never need to check it;
            // events are only logged at debug level.
            analyticsChannel = (AnalyticsEvent event) ->
                    logger.debug("Analytics event not sent: {}", event.getName());
        }
    }

    private boolean isCaptureInstalled() {
        PackageManager pm = getPackageManager();
        try {
            // Presence is decided by whether the lookup throws; the returned info is not used.
            pm.getPackageInfo("com.synetec.pix4dmapper", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    private String getAppName() {
        return getResources().getString(R.string.app_name);
    }

    private void updatePosition(Position position) {
        // Allows at most six fraction digits and uses the default locale pattern. For example, a
        // latitude of 46.5197321 is shown as 46.519732.
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(6);
        ArrayList<String> values = new ArrayList<>();
        values.add(df.format(position.getLatitude()));
        values.add(df.format(position.getLongitude()));
        // Values are sent in the order latitude, longitude, altitude.
        values.add(df.format(position.getAltitude()));
        positionView.setValues(values);
    }

    private void updateAttitude(Attitude attitude) {
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(6);
        ArrayList<String> values = new ArrayList<>();
        values.add(df.format(attitude.getYaw()));
        values.add(df.format(attitude.getPitch()));
        // Values are sent in the order yaw, pitch, roll, with the same six-digit formatting as
        // position.
        values.add(df.format(attitude.getRoll()));
        attitudeView.setValues(values);
    }

    private void updateVelocity(Velocity velocity) {
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(6);
        ArrayList<String> values = new ArrayList<>();
        values.add(df.format(velocity.getVx()));
        values.add(df.format(velocity.getVy()));
        values.add(df.format(velocity.getVz()));
        // Values are sent in the order vx, vy, vz.
        velocityView.setValues(values);
    }

    private void updateBattery(Battery battery) {
        // The level is shown as given with a percent sign appended. For example, 87 becomes "87%".
        batteryView.setValue(battery.getBatteryLevel() + "%");
    }

    private void updateConnectedDrone(ConnectedDrone connectedDrone) {
        // Stored so a later capture-app launch can pass this drone along.
        this.connectedDrone = connectedDrone;
        // An empty drone name is shown as "N/A" instead of a blank label.
        droneTypeView.setText(connectedDrone.getDrone().equals("") ? "N/A" : connectedDrone.getDrone());
    }

    private void updateConnectionState(ConnectionState connectionState) {

        String value = "";
        switch (connectionState.getState()) {
            case DISCONNECTED:
                value = "Disconnected";
                break;
            case CONNECTING:
                value = "Connecting";
                break;
            case CONNECTED:
                value = "Connected";
                break;
            // Any state other than the three listed is shown as "Undefined".
            default:
                value = "Undefined";
                break;
        }
        droneStatusCard.setValue(value);
    }

    private void updateFlyingState(FlyingStateType flyingStateType) {

        // Only a waypoint mission counts as "Yes"; every other flying state, including flying
        // manually, shows "No".
        if (FlyingStateType.IN_WAYPOINT_MISSION == flyingStateType) {
            inMissionView.setValue("Yes");
        } else {
            inMissionView.setValue("No");
        }
    }

    private void showError(ErrorDescriptor errorDescriptor) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CaptureTheme_Dialog);
        builder.setMessage(errorDescriptor.getProductMessage())
                .setPositiveButton("OK", null);
        // The previous dialog is dismissed before a new one is built, so repeated alerts do not
        // stack dialogs.
        if (errorDialog != null) {
            errorDialog.dismiss();
        }
        errorDialog = builder.create();
        // Clearing the field on dismiss lets the next showError skip the dismiss call when nothing
        // is shown.
        errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                errorDialog = null;
            }
        });
        errorDialog.show();
    }
}
