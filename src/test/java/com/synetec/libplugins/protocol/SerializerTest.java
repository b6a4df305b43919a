/*
 * Round-trips commands and messages through the plug-in protocol's JSON serializers and checks
 * that they come back equal. The cases are a mission command, a video command carrying an Android
 * Surface, and messages decoded only from the type their JSON records. The mission holds takeoff,
 * waypoint, speed and gimbal pitch items, trigger and heading modes and a region of interest.
 */
package com.synetec.libplugins.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.SurfaceTexture;
import android.os.Parcel;
import android.view.Surface;

import com.synetec.datastructs.Attitude;
import com.synetec.datastructs.Position;
import com.synetec.datastructs.mission.GimbalPitchMissionItem;
import com.synetec.datastructs.mission.HeadingMode;
import com.synetec.datastructs.mission.Mission;
import com.synetec.datastructs.mission.SpeedMissionItem;
import com.synetec.datastructs.mission.TakeoffMissionItem;
import com.synetec.datastructs.mission.TriggerMode;
import com.synetec.datastructs.mission.WaypointMissionItem;
import com.synetec.libplugins.protocol.command.CommandSerializer;
import com.synetec.libplugins.protocol.command.GenerateMissionCommand;
import com.synetec.libplugins.protocol.command.StartVideoStreamCommand;
import com.synetec.libplugins.protocol.message.MessageSerializer;
import com.synetec.libplugins.protocol.message.dronestate.PositionMessage;
import com.synetec.libplugins.protocol.message.response.TelemetryTCPPort;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SerializerTest {

    @Test
    public void commandWithMissionComesBackEqual() {
        Mission mission = new Mission(Arrays.asList(
                new TakeoffMissionItem(20.0),
                new WaypointMissionItem(new Position(45.5, 6.25, 30.0), new Attitude(90.0, -30.0, 0.0)),
                new SpeedMissionItem(5.0),
                new GimbalPitchMissionItem(-45.0)),
                TriggerMode.DISTANCE, HeadingMode.REGION_OF_INTEREST,
                Collections.singletonList(new Position(45.6, 6.3)));
        GenerateMissionCommand command = new GenerateMissionCommand(mission);

        // fromJson must rebuild a command equal to the original, items, modes and region of
        // interest included.
        assertEquals(command, CommandSerializer.fromJson(CommandSerializer.toJson(command)));
    }

    @Test
    public void surfaceBytesTravelAsBase64() {
        // A Surface has no plain JSON form, so the test compares what it writes to a Parcel before
        // and after the trip; the marshalled bytes must match.
        Surface surface = new Surface(new SurfaceTexture(false));
        String json = CommandSerializer.toJson(new StartVideoStreamCommand(surface));

        StartVideoStreamCommand back = (StartVideoStreamCommand) CommandSerializer.fromJson(json);
        Parcel expected = Parcel.obtain();
        surface.writeToParcel(expected, 0);
        Parcel actual = Parcel.obtain();
        back.getSurface().writeToParcel(actual, 0);
        assertArrayEquals(expected.marshall(), actual.marshall());
    }

    @Test
    public void messagesComeBackAsTheirTypeSays() {
        // The NaN longitude must survive the trip, although plain JSON numbers cannot hold NaN.
        PositionMessage position = new PositionMessage(new Position(45.5, Double.NaN, 30.0, 400.0));
        // fromJson is given no class, so the decoded object must be a PositionMessage equal to the
        // original, and likewise a TelemetryTCPPort below.
        assertEquals(position, MessageSerializer.fromJson(MessageSerializer.toJson(position)));

        TelemetryTCPPort port = new TelemetryTCPPort(5601);
        assertEquals(port, MessageSerializer.fromJson(MessageSerializer.toJson(port)));
    }
}
