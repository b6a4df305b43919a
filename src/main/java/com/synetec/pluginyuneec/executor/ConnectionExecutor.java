/*
 * Runs the drone connection lifecycle as a channel command and publishes every state change to the
 * shared state tracker. Executing it first reports CONNECTING and then subscribes to the
 * connection-state stream, and starting that subscription is what registers the SDK connection.
 * Each CONNECTED state publishes the state plus a drone descriptor built from the SDK's product
 * and version info. Any other state publishes DISCONNECTED, rebuilds the SDK connection and
 * restarts telemetry, camera and the state source, while the same subscription keeps listening.
 */
package com.synetec.pluginyuneec.executor;

import com.synetec.datastructs.ConnectedDrone;
import com.synetec.datastructs.ConnectionState;
import com.synetec.datastructs.camera.CameraParams;
import com.synetec.datastructs.drone.AccessoryType;
import com.synetec.datastructs.drone.DroneProperties;
import com.synetec.libplugins.plugin.DroneStateTracker;
import com.synetec.libplugins.plugin.command.commands.ChannelCommand;
import com.synetec.pluginyuneec.control.CameraController;
import com.synetec.pluginyuneec.control.ConnectionStateSource;
import com.synetec.pluginyuneec.control.TelemetryController;
import com.synetec.pluginyuneec.sdkadapter.ConnectionGateway;
import com.synetec.pluginyuneec.sdkadapter.InfoGateway;
import com.yuneec.sdk.Info;


import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionExecutor extends ChannelCommand {
    private static final Logger log = LoggerFactory.getLogger(ConnectionExecutor.class);

    private final ConnectionGateway connection;
    private final DroneStateTracker statePublisher;
    private final ConnectionStateSource connectionSource;
    private final TelemetryController telemetryController;
    private final CameraController pictureSource;
    private final InfoGateway droneInfoProvider;

    public ConnectionExecutor(ConnectionGateway connection,
                              DroneStateTracker statePublisher,
                              ConnectionStateSource connectionSource,
                              TelemetryController telemetryController,
                              CameraController pictureSource,
                              InfoGateway droneInfoProvider) {
        this.connection = connection;
        this.statePublisher = statePublisher;
        this.connectionSource = connectionSource;

        this.telemetryController = telemetryController;
        this.pictureSource = pictureSource;
        this.droneInfoProvider = droneInfoProvider;
    }

    @Override
    public void execute() {
        // CONNECTING is published before the subscription starts, so listeners see it ahead of any
        // state that the stream emits.
        sendConnectingState();
        subscribeConnectionState();
    }

    private void subscribeConnectionState() {
        // The SDK connection is added only when the subscription starts, so every state received
        // follows that addConnection call. The returned disposable is not kept, so nothing here
        // stops the subscription; it ends only when the stream completes or errors.
        connectionSource.connectionStates()
                .doOnSubscribe(subscription -> connection.addConnection())
                .subscribe(connectionState -> {
                    // Only CONNECTED counts as connected. Any other state, including CONNECTING if
                    // the stream emits it, takes the reset path.
                    if (connectionState.getState() == ConnectionState.State.CONNECTED) {
                        sendConnectedState();
                    } else {
                        // Reset the SDK connection and the controllers after losing the drone
                        sendDisconnectedState();
                        // The connection is removed and then added again, so the reset starts from
                        // a freshly registered SDK connection before the controllers are
                        // restarted.
                        connection.removeConnection();
                        connection.addConnection();
                        telemetryController.start();
                        pictureSource.initialize();
                        connectionSource.init();
                    }
                }, e -> {
                    // Errors are only logged. In RxJava an error ends the stream, so after this no
                    // further connection states are published.
                    log.error("Error in Rx sub", e);
                });
    }

    private void sendConnectingState() {
        ConnectionState state = new ConnectionState(ConnectionState.State.CONNECTING);
        statePublisher.updateConnectionState(state);
    }

    private void sendConnectedState() {
        ConnectionState state = new ConnectionState(ConnectionState.State.CONNECTED);
        statePublisher.updateConnectionState(state);
        // The state update comes before the drone descriptor, so the descriptor always follows a
        // CONNECTED update.
        statePublisher.updateConnectedDrone(buildConnectedDrone());
    }

    private void sendDisconnectedState() {
        ConnectionState state = new ConnectionState(ConnectionState.State.DISCONNECTED);
        statePublisher.updateConnectionState(state);
    }

    /**
     * The capability set, remote controller and camera are fixed here; only the product name and
     * version are read from the info gateway, at the moment of the call.
     */
    private ConnectedDrone buildConnectedDrone() {
        Map<AccessoryType, String> accessories = new HashMap<>();
        EnumSet<DroneProperties> properties =
                EnumSet.of(DroneProperties.CAN_STREAM_VIDEO,
                        DroneProperties.CAN_FETCH_IMAGES,
                        DroneProperties.CAN_ORIENT_PHOTO,
                        DroneProperties.CAN_ORIENT_VIDEO,
                        DroneProperties.CAN_SUPPORT_WAYPOINTS,
                        DroneProperties.PRODUCES_GEOTAGGED_IMAGES,
                        DroneProperties.SUPPORTS_VARIABLE_SPEED_MISSION);
        accessories.put(AccessoryType.REMOTE_CONTROLLER, remoteControllerName());
        return new ConnectedDrone(productName(), formatVersion(droneInfoProvider.getVersion()), properties,  accessories, cameraParams());
    }

    /**
     * Formats the autopilot vendor version as major.minor.patch, so 1, 2 and 3 become 1.2.3.
     * Locale.US keeps the digits in ASCII whatever the device locale.
     */
    private String formatVersion(Info.Version version) {
        return String.format(Locale.US,
                "%d.%d.%d",
                version.autopilotSoftwareVendorMajor,
                version.autopilotSoftwareVendorMinor,
                version.autopilotSoftwareVendorPatch);
    }

    private String productName() {
        Info.Product product = droneInfoProvider.getProduct();
        log.debug("Product vendor: {}, name: {}", product.vendorName, product.productName);
        String productName = product.productName;
        // A null or "undefined" product name falls back to H520.
        if (productName == null || "undefined".equals(productName)) {
            productName = "H520";
        }
        return productName;
    }

    /**
     * The camera name, like the remote controller name below, is a constant and is not read from
     * the drone.
     */
    private CameraParams cameraParams() {
        return new CameraParams("E90");
    }

    private String remoteControllerName() {
        return "ST16";
    }
}
