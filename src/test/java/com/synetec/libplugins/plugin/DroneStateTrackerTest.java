/*
 * Feeds a DroneStateTracker position and storage updates and records what its TelemetryPublisher
 * publishes. This checks that tiny moves, invalid positions and unchanged or not-yet-allowed
 * storage are not sent. The publisher is subclassed so publishMessage only appends to the
 * published list, and it is set as the tracker's listener. The command sink ignores everything it
 * gets.
 */
package com.synetec.libplugins.plugin;

import static org.junit.Assert.assertEquals;

import com.synetec.datastructs.ConnectedDrone;
import com.synetec.datastructs.DroneState;
import com.synetec.datastructs.DroneStorage;
import com.synetec.datastructs.Position;
import com.synetec.datastructs.drone.DroneProperties;
import com.synetec.libplugins.plugin.command.DroneStateListener;
import com.synetec.libplugins.plugin.telemetry.TelemetryPublisher;
import com.synetec.libplugins.protocol.Message;
import com.synetec.libplugins.protocol.message.DroneStateMessage;
import com.synetec.libplugins.protocol.message.dronestate.DroneStorageMessage;
import com.synetec.libplugins.protocol.message.dronestate.PositionMessage;
import com.synetec.libplugins.protocol.message.ResponseMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.junit.Test;

public class DroneStateTrackerTest {

    /**
     * Every message the overridden publisher receives, in order.
     */
    private final List<Message> published = new ArrayList<>();

    @Test
    public void onlyMovedPositionsAndAllowedStorageArePublished() {
        DroneStateTracker tracker = new DroneStateTracker(new DroneState());
        TelemetryPublisher publisher = new TelemetryPublisher(tracker, message -> { }) {
            @Override
            public void publishMessage(Message message) {
                published.add(message);
            }
        };
        tracker.setListener(publisher);
        tracker.setCommandSink(new DroneStateListener() {
            @Override public void onDroneState(DroneStateMessage state) { }
            @Override public void onResponse(ResponseMessage message) { }
        });

        // Traced: 0.00000004° of latitude is about 4.4 mm, so the next three updates lie about
        // 4.4, 8.9 and 13.3 mm from the first, and the altitude then moves 4 and 6 cm. Of the
        // seven updates only three are published, the last being the 50.06 m one, so the NaN
        // position after it is dropped.
        tracker.updatePosition(new Position(46.5, 6.5, 50.0));
        tracker.updatePosition(new Position(46.50000004, 6.5, 50.0));
        tracker.updatePosition(new Position(46.50000008, 6.5, 50.0));
        tracker.updatePosition(new Position(46.50000012, 6.5, 50.0));
        tracker.updatePosition(new Position(46.50000012, 6.5, 50.04));
        tracker.updatePosition(new Position(46.50000012, 6.5, 50.06));
        tracker.updatePosition(new Position(Double.NaN, 6.5, 60.0));
        assertEquals(3, published.size());
        assertEquals(new Position(46.50000012, 6.5, 50.06), ((PositionMessage) published.get(2)).getPosition());

        published.clear();
        // Of the four storage updates exactly one is published. The first comes before any drone
        // is connected, and the second while the drone has only USE_EXTERNAL_CAMERA. The last two
        // are identical and come after CAN_FETCH_IMAGES. The connected-drone updates publish
        // nothing through the publisher.
        DroneStorage storage = new DroneStorage(DroneStorage.Availability.READY, 1024);
        tracker.updateDroneStorage(storage);
        tracker.updateConnectedDrone(new ConnectedDrone("H520", "1.2.3", EnumSet.of(DroneProperties.USE_EXTERNAL_CAMERA), Collections.emptyMap()));
        tracker.updateDroneStorage(storage);
        tracker.updateConnectedDrone(new ConnectedDrone("H520", "1.2.3", EnumSet.of(DroneProperties.CAN_FETCH_IMAGES), Collections.emptyMap()));
        tracker.updateDroneStorage(storage);
        tracker.updateDroneStorage(storage);
        assertEquals(Collections.singletonList(new DroneStorageMessage(storage)), published);
        publisher.stopServer();
    }
}
