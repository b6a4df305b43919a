/*
 * Checks the text the camera storage item reports for a mission. Each check builds a
 * CameraStorageItem on a CameraController over the default camera gateway. A TakeOffPlugin listens
 * and gathers every item it is sent into a thread-safe list. The item is started, the test polls
 * until a result other than unknown arrives, and the last text sent is returned. The SD card's
 * state comes from the SDK camera's static status, which is reset after each test.
 */
package com.synetec.pluginyuneec.takeoff;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.synetec.datastructs.Attitude;
import com.synetec.datastructs.Position;
import com.synetec.datastructs.mission.HeadingMode;
import com.synetec.datastructs.mission.Mission;
import com.synetec.datastructs.mission.TakeoffMissionItem;
import com.synetec.datastructs.mission.TriggerMode;
import com.synetec.datastructs.mission.WaypointMissionItem;
import com.synetec.datastructs.takeoffItem.TakeOffItem;
import com.synetec.datastructs.takeoffItem.TakeOffItemState;
import com.synetec.libplugins.plugin.utils.MessageDispatcher;
import com.synetec.libplugins.protocol.message.response.TakeOffItemMessage;
import com.synetec.pluginyuneec.control.CameraController;
import com.synetec.pluginyuneec.sdkadapter.DefaultCameraGateway;
import com.synetec.pluginyuneec.sdkadapter.DefaultInfoGateway;
import com.yuneec.sdk.Camera;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CameraStorageItemTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<TakeOffItem> sent = new CopyOnWriteArrayList<>();
    /**
     * Every message the plugin sends is cast to TakeOffItemMessage, so anything else sent would
     * throw a ClassCastException inside the lambda.
     */
    private final TakeOffPlugin controller = new TakeOffPlugin(context,
            m -> sent.add(((TakeOffItemMessage) m).getTakeOffItem()), new MessageDispatcher(), new DefaultInfoGateway());

    @After
    public void resetCamera() {
        Camera.status = new Camera.Status();
    }

    @Test
    public void storageNeededFollowsTheMissionsPathAndTriggerInterval() throws Exception {
        // Two 1111.95 m legs along a meridian, a photo every 20 m: 111.2 photos of 18 MiB each.
        Attitude north = new Attitude(0.0, -90.0, 0.0);
        // The takeoff item adds no distance. The third waypoint climbs 60 m, but the 2001 MiB
        // result matches only the horizontal 2223.9 m. 2223.9 / 20 gives 111.2 photos, and 111.2 ×
        // 18 gives 2001.6, shown as 2001.
        Mission mission = new Mission(Arrays.asList(new TakeoffMissionItem(30.0),
                new WaypointMissionItem(new Position(46.5, 6.5, 30.0), north),
                new WaypointMissionItem(new Position(46.51, 6.5, 30.0), north),
                new WaypointMissionItem(new Position(46.52, 6.5, 90.0), north)),
                TriggerMode.DISTANCE, HeadingMode.REGION_OF_INTEREST, Collections.emptyList());
        mission.setTriggerInterval(20.0);
        Camera.status.storageOk = true;
        Camera.status.availableStorageMib = 1500f;
        Camera.status.totalStorageMib = 4000f;
        // 1500 MiB available is below the 2001 MiB needed, so the item reports both figures.
        assertEquals("Not enough space on the SD card: 1500 MiB available, 2001 MiB required", check(mission));

        Camera.status.storageOk = false;
        // With the card marked not working, this text replaces the space comparison, though the
        // space figures are unchanged.
        assertEquals("SD card missing or not working", check(mission));
    }

    /** Starts a storage item for the mission and gives the text of the first result it sends. */
    private String check(Mission mission) throws InterruptedException {
        sent.clear();
        CameraStorageItem item = new CameraStorageItem(context,
                new CameraController(new DefaultCameraGateway(), event -> { }), mission);
        item.setListener(controller);
        item.start();
        // Polls up to 100 times at 50 ms while every item sent is still unknown. It stops once any
        // other state arrives.
        for (int i = 0; i < 100 && sent.stream().allMatch(t -> t.getState() == TakeOffItemState.STATE_UNKNOWN); i++)
            Thread.sleep(50);
        item.stop();
        // The last item sent gives the result, so any later update overrides an earlier one.
        return sent.get(sent.size() - 1).getStateDescription();
    }
}
