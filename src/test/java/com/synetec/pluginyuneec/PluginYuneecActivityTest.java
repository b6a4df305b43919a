/*
 * Checks what the plugin's activity shows once a drone is connected and telemetry has flowed.
 * Start.launch opens the activity under Robolectric and Start.connectDrone connects a drone by its
 * type name. Twenty rounds of Start.feedTelemetry follow, each with 100 ms of Start.runFor, and
 * only then is each card read back as the text it shows. The cards checked are drone type,
 * connection status, position, attitude, velocity and battery.
 */
package com.synetec.pluginyuneec;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.synetec.libplugins.ui.MultiStateCardView;
import com.synetec.libplugins.ui.SingleStateCardView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginYuneecActivityTest {

    @Test
    public void cardsShowTheConnectedDronesState() {
        PluginYuneecActivity activity = Start.launch();
        Start.connectDrone(activity, "H520");
        // The cards are read only after all twenty rounds have run, so the expected values are
        // what each card holds at the end of the loop.
        for (int i = 0; i < 20; i++) {
            Start.feedTelemetry();
            Start.runFor(100);
        }

        assertEquals("H520", ((TextView) activity.findViewById(R.id.drone_type_text_view)).getText().toString());
        assertEquals("Connected", ((SingleStateCardView) activity.findViewById(R.id.drone_status_single_state_view)).getValue());
        // Multi-state cards are compared as whole lists of their shown strings, so both the order
        // and the formatting count, such as 50 with no decimals.
        assertEquals(Arrays.asList("46.519712", "6.5668", "50"),
                ((MultiStateCardView) activity.findViewById(R.id.position_multi_state_view)).getValues());
        assertEquals(Arrays.asList("90", "-2.5", "1.25"),
                ((MultiStateCardView) activity.findViewById(R.id.attitude_multi_state_view)).getValues());
        assertEquals(Arrays.asList("3", "4", "-0.5"),
                ((MultiStateCardView) activity.findViewById(R.id.velocity_multi_state_view)).getValues());
        assertEquals("87%", ((SingleStateCardView) activity.findViewById(R.id.battery_single_state_view)).getValue());
    }
}
