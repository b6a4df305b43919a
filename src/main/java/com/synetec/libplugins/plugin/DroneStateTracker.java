/*
 * Keeps the last known drone state and forwards each change to one of two outputs. An update equal
 * to the stored value is ignored. Otherwise the value is stored and sent either as a message
 * through the TelemetryPublisher (attitude, camera attitude, battery, storage, position,
 * satellites, velocity, home) or to the DroneStateListener (connected drone, connection state,
 * flying state, waypoint mission state). sendAll replays every non-null field through the
 * DroneStateListener. Both outputs must be set before updates arrive, and a connection-state
 * change turns telemetry publishing on or off.
 */
package com.synetec.libplugins.plugin;

import com.synetec.coreutils.DataValidator;
import com.synetec.datastructs.Attitude;
import com.synetec.datastructs.Battery;
import com.synetec.datastructs.ConnectedDrone;
import com.synetec.datastructs.ConnectionState;
import com.synetec.datastructs.DroneState;
import com.synetec.datastructs.DroneStorage;
import com.synetec.datastructs.Position;
import com.synetec.datastructs.Satellites;
import com.synetec.datastructs.Velocity;
import com.synetec.datastructs.drone.DroneProperties;
import com.synetec.datastructs.mission.WaypointMissionState;
import com.synetec.datastructs.states.FlyingStateType;
import com.synetec.libplugins.plugin.telemetry.TelemetryPublisher;
import com.synetec.libplugins.plugin.command.DroneStateListener;
import com.synetec.libplugins.protocol.message.dronestate.AttitudeMessage;
import com.synetec.libplugins.protocol.message.dronestate.BatteryMessage;
import com.synetec.libplugins.protocol.message.dronestate.CameraAttitudeMessage;
import com.synetec.libplugins.protocol.message.dronestate.ConnectedDroneMessage;
import com.synetec.libplugins.protocol.message.dronestate.ConnectionStateMessage;
import com.synetec.libplugins.protocol.message.dronestate.DroneStorageLocationMessage;
import com.synetec.libplugins.protocol.message.dronestate.DroneStorageMessage;
import com.synetec.libplugins.protocol.message.dronestate.FlyingStateMessage;
import com.synetec.libplugins.protocol.message.dronestate.HomePointMessage;
import com.synetec.libplugins.protocol.message.dronestate.PositionMessage;
import com.synetec.libplugins.protocol.message.dronestate.RCBatteryMessage;
import com.synetec.libplugins.protocol.message.dronestate.SatellitesMessage;
import com.synetec.libplugins.protocol.message.dronestate.VelocityMessage;
import com.synetec.libplugins.protocol.message.response.WaypointMissionStateMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DroneStateTracker {
    private static final Logger logger = LoggerFactory.getLogger(DroneStateTracker.class);

    /**
     * Receives telemetry changes; updateConnectionState switches its publishing on and off.
     */
    protected TelemetryPublisher listener;
    /**
     * Receives state changes and the full replay from sendAll.
     */
    protected DroneStateListener commandSink;
    /**
     * Holds the last position actually published, not the last one received, and updatePosition
     * compares against it. From this starting value, a first position at latitude 45 gives a
     * difference of 455 and is published.
     */
    private Position lastPosition = new Position(500d, 500d, 500d);

    protected DroneState droneState;

    /**
     * The DroneState is held by reference; every update writes into it and the getters read from
     * it.
     */
    public DroneStateTracker(DroneState droneState) {
        this.droneState = droneState;
    }

    public void setListener(TelemetryPublisher listener) {
        this.listener = listener;
    }

    public void setCommandSink(DroneStateListener commandSink) {
        this.commandSink = commandSink;
    }

    /**
     * Sends each non-null field as its message through commandSink in a fixed order; the two
     * storage messages are also gated by isStorageAllowed.
     */
    public void sendAll() {
        if (droneState.getAttitude() != null) {
            commandSink.onDroneState(new AttitudeMessage(droneState.getAttitude()));
        }
        if (droneState.getBattery() != null) {
            commandSink.onDroneState(new BatteryMessage(droneState.getBattery()));
        }

        if (droneState.getRcBattery() != null) {
            commandSink.onDroneState(new RCBatteryMessage(droneState.getRcBattery()));
        }
        if (droneState.getPosition() != null) {
            commandSink.onDroneState(new PositionMessage(droneState.getPosition()));
        }
        if (droneState.getSatellites() != null) {
            commandSink.onDroneState(new SatellitesMessage(droneState.getSatellites()));
        }
        if (droneState.getVelocity() != null) {
            commandSink.onDroneState(new VelocityMessage(droneState.getVelocity()));
        }
        if (droneState.getConnectedDrone() != null) {
            commandSink.onDroneState(new ConnectedDroneMessage(droneState.getConnectedDrone()));
        }
        if (droneState.getConnectionState() != null) {
            commandSink.onDroneState(new ConnectionStateMessage(droneState.getConnectionState()));
        }
        if (droneState.getHome() != null) {
            commandSink.onDroneState(new HomePointMessage(droneState.getHome()));
        }
        if (droneState.getDroneStorage() != null && isStorageAllowed()) {
            commandSink.onDroneState(new DroneStorageMessage(droneState.getDroneStorage()));
        }
        if (droneState.getDroneStorageLocation() != null && isStorageAllowed()) {
            commandSink.onDroneState(new DroneStorageLocationMessage(droneState.getDroneStorageLocation()));
        }
        if (droneState.getFlyingStateType() != null) {
            commandSink.onDroneState(new FlyingStateMessage(droneState.getFlyingStateType()));
        }
        if (droneState.getWaypointMissionState() != null) {
            commandSink.onDroneState(new WaypointMissionStateMessage(droneState.getWaypointMissionState()));
        }

    }

    public void updateAttitude(Attitude newAttitude) {
        // Equality is checked before validity. An invalid attitude is logged and not stored, so
        // the previous value stays and a later valid one is still compared against it.
        if (newAttitude.equals(droneState.getAttitude())) {
            return;
        }
        if (!DataValidator.isValidAttitude(newAttitude)) {
           logger.warn("Not serializable {}", newAttitude);
            return;
        }
        droneState.setAttitude(newAttitude);
        listener.publishMessage(new AttitudeMessage(newAttitude));
    }

    /**
     * Unlike attitude, camera attitude is not validated before it is stored and published.
     */
    public void updateCameraAttitude(Attitude newAttitude) {
        if (newAttitude.equals(droneState.getCameraAttitude())) {
            return;
        }
        droneState.setCameraAttitude(newAttitude);
        listener.publishMessage(new CameraAttitudeMessage(newAttitude));
    }

    public void updateBattery(Battery battery) {
        if (battery.equals(droneState.getBattery())) {
            return;
        }
        droneState.setBattery(battery);
        listener.publishMessage(new BatteryMessage(battery));
    }

    public void updateDroneStorage(DroneStorage storage) {
        // When storage is not allowed, the new value is neither stored nor published, so a later
        // allowed update is compared against the older stored value.
        if (storage.equals(droneState.getDroneStorage()) || !isStorageAllowed()) {
            return;
        }
        droneState.setDroneStorage(storage);
        listener.publishMessage(new DroneStorageMessage(storage));
    }



    public void updateConnectedDrone(ConnectedDrone connectedDrone) {
        if (connectedDrone.equals(droneState.getConnectedDrone())) {
            return;
        }
        droneState.setConnectedDrone(connectedDrone);
        // Goes to commandSink rather than to the telemetry publisher.
        commandSink.onDroneState(new ConnectedDroneMessage(connectedDrone));
    }

    public void updateConnectionState(ConnectionState newState) {
        // A null state is treated as DISCONNECTED, so passing null disables publishing unless an
        // equal state is already stored.
        if (newState == null) {
            newState = new ConnectionState(ConnectionState.State.DISCONNECTED);
        }
        if (newState.equals(droneState.getConnectionState())) {
            return;
        }
        droneState.setConnectionState(newState);
        // Publishing is enabled only while CONNECTED; any other state disables it before the
        // change is reported to commandSink.
        if (newState.getState() == ConnectionState.State.CONNECTED) {
            listener.enablePublishing();
        } else {
            listener.disablePublishing();
        }
        commandSink.onDroneState(new ConnectionStateMessage(newState));
    }

    public void updatePosition(Position newPosition) {
        if (newPosition == null) {
            return;
        }
        if (!DataValidator.isValidPosition(newPosition)) {
            logger.warn("Not serializable {}", newPosition);
            return;
        }
        // The position is stored on every valid call but published only when it has moved far
        // enough from lastPosition.
        droneState.setPosition(newPosition);
        // Differences are measured from the last published position, so small moves add up. Two
        // latitude steps of 0.00000006 give 0.00000006, which is held back, and then 0.00000012,
        // which exceeds 0.0000001 and is published.
        double latDiff = newPosition.getLatitude() - this.lastPosition.getLatitude();
        double lonDiff = newPosition.getLongitude() - this.lastPosition.getLongitude();
        double altDiff = newPosition.getAltitude() - this.lastPosition.getAltitude();
        /*
        3 decimal places for latitude/longitude equals ~111 meters.
        7 decimal places for latitude/longitude equals ~1.11 cm.
         */
        double dDiff = Math.max(Math.abs(latDiff), Math.abs(lonDiff));
        /* Publish only when the position moved by more than ~1 cm or the altitude by more than 5 cm. */
        if (dDiff > 0.0000001 || Math.abs(altDiff) > 0.05) {
            listener.publishMessage(new PositionMessage(newPosition));
            // Updated only on publish, which is what lets small moves accumulate as above.
            this.lastPosition = newPosition;
        }
    }

    public void updateSatellites(Satellites newSatellites) {
        if (newSatellites.equals(droneState.getSatellites())) {
            return;
        }
        droneState.setSatellites(newSatellites);
        listener.publishMessage(new SatellitesMessage(newSatellites));
    }

    public void updateVelocity(Velocity newVelocity) {
        if (newVelocity.equals(droneState.getVelocity())) {
            return;
        }
        if (!DataValidator.isValidVelocity(newVelocity)) {
            logger.warn("Not serializable {}", newVelocity);
            return;
        }
        droneState.setVelocity(newVelocity);
        listener.publishMessage(new VelocityMessage(newVelocity));
    }

    public void updateHome(Position home) {
        if (home.equals(droneState.getHome())) {
            return;
        }
        droneState.setHome(home);
        listener.publishMessage(new HomePointMessage(home));
    }

    /**
     * Reads through to the shared DroneState, so it reflects only updates that passed the equality
     * check.
     */
    public FlyingStateType getFlyingStateType() {
        return droneState.getFlyingStateType();
    }

    public void updateFlyingStateType(FlyingStateType flyingStateType) {
        if (flyingStateType.equals(droneState.getFlyingStateType())) {
            return;
        }
        droneState.setFlyingStateType(flyingStateType);
        commandSink.onDroneState(new FlyingStateMessage(flyingStateType));
    }

    public WaypointMissionState getWaypointMissionState() {
        return droneState.getWaypointMissionState();
    }

    public void updateWaypointMissionState(WaypointMissionState waypointMissionState) {
        if (waypointMissionState.equals(droneState.getWaypointMissionState())) {
            return;
        }
        droneState.setWaypointMissionState(waypointMissionState);
        commandSink.onDroneState(new WaypointMissionStateMessage(waypointMissionState));
        logger.debug("Plugin send waypointMissionState: {} / {}",waypointMissionState.getLastWaypointIndex(),waypointMissionState.getTotalWaypointCount());
    }
    
    private boolean isStorageAllowed() {
        // Storage is refused when there is no connected drone, when the drone has no properties,
        // or when its properties include USE_EXTERNAL_CAMERA.
        if (droneState.getConnectedDrone() == null || droneState.getConnectedDrone().getDroneProperties() == null) {
            return false;
        } else {
            return !(droneState.getConnectedDrone().getDroneProperties().contains(DroneProperties.USE_EXTERNAL_CAMERA));
        }
        
    }
}
