/*
 * Checks that screen actions and Yuneec SDK calls are reported to the analytics service. The test
 * clears the shared Answers event list, launches the activity, opens the privacy policy, taps the
 * app name and the capture button, then connects a drone and waits for an SDK access event. Screen
 * events must arrive in that exact order; SDK events are checked apart, by name and attributes.
 */
package com.synetec.pluginyuneec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginAnalyticsTest {

    @Test
    public void screenAndSdkEventsReachTheAnalyticsService() {
        List<CustomEvent> events = Answers.getInstance().events;
        // The Answers instance is shared, so events from other tests are cleared first.
        events.clear();
        PluginYuneecActivity activity = Start.launch();
        shadowOf(activity).clickMenuItem(com.synetec.libplugins.R.id.menu_privacy_policy);
        activity.findViewById(R.id.plugin_app_name_text_view).performClick();
        activity.findViewById(R.id.open_capture_button).performClick();
        Start.connectDrone(activity, "H520");
        // Polls up to 400 times with Start.runFor(50) until an SDK access event is seen.
        for (int i = 0; i < 400 && events.stream().noneMatch(e -> e.name.equals("plugin_yuneec_sdk_access_event")); i++)
            Start.runFor(50);

        // Events starting with plugin_yuneec_sdk are filtered out, so only the screen events are
        // compared in order.
        assertEquals(Arrays.asList("plugin_activity_displayed", "plugin_privacy_policy_opened", "plugin_version_viewed",
                "plugin_capture_not_installed"), events.stream().map(e -> e.name)
                .filter(name -> !name.startsWith("plugin_yuneec_sdk")).collect(Collectors.toList()));
        assertTrue(events.stream().anyMatch(e -> e.name.equals("plugin_yuneec_sdk_access_event")
                && e.attributes.equals(Collections.singletonMap("action", "Camera#getStatus"))));
    }
}
