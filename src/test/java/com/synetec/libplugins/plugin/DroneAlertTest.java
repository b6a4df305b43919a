/*
 * Drives a real plug-in service and its activity under Robolectric to check how drone alerts
 * become dialogs. A connection alert opens a dialog with the alert's text. A later connection
 * alert replaces that dialog, and an alert of another kind sent in between opens none.
 */
package com.synetec.libplugins.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.synetec.datastructs.ErrorDescriptor;
import com.synetec.libplugins.protocol.message.response.DroneAlertMessage;
import com.synetec.libplugins.ui.SingleStateCardView;
import com.synetec.pluginyuneec.PluginYuneecActivity;
import com.synetec.pluginyuneec.PluginYuneecService;
import com.synetec.pluginyuneec.R;
import com.synetec.pluginyuneec.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The screen receiving drone alerts, sent as the plug-in sends them: through its service's command
 * server (reached from this package), over the plug-in protocol, to the screen's client.
 */
@RunWith(RobolectricTestRunner.class)
public class DroneAlertTest {

    @Test
    public void connectionAlertShowsOneDialogAtATime() {
        PluginYuneecService service = Start.serve().get();
        PluginYuneecActivity activity = Robolectric.buildActivity(PluginYuneecActivity.class).setup().get();
        Start.connectDrone(activity, "H520");
        // The status card reads "Connected" once the drone link is up, which is the state the
        // alerts below are sent in.
        assertEquals("Connected", ((SingleStateCardView) activity.findViewById(R.id.drone_status_single_state_view)).getValue());

        service.getCommandManager().onResponse(new DroneAlertMessage(
                new ErrorDescriptor(ErrorDescriptor.ErrorCode.CONNECTION, "The drone is out of reach.")));
        Dialog first = awaitDialog(null);
        assertEquals("The drone is out of reach.", message(first));

        // The VIDEO_STREAM alert goes between the two connection alerts; the final count of two
        // shown dialogs proves it opened none.
        service.getCommandManager().onResponse(new DroneAlertMessage(
                new ErrorDescriptor(ErrorDescriptor.ErrorCode.VIDEO_STREAM, "No video.")));
        service.getCommandManager().onResponse(new DroneAlertMessage(
                new ErrorDescriptor(ErrorDescriptor.ErrorCode.CONNECTION, "The drone link is lost.")));
        Dialog second = awaitDialog(first);
        assertEquals("The drone link is lost.", message(second));
        // The newer dialog replaces the first, which is no longer showing, rather than stacking on
        // top of it.
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    /** Waits until the screen shows a dialog other than the one given. */
    private static Dialog awaitDialog(Dialog previous) {
        // Dialogs are compared by identity, so with null as previous any dialog ends the wait.
        // Start.runFor(50) runs at most 200 times before the assertion, so a missing dialog fails
        // the test instead of hanging it.
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == previous; i++)
            Start.runFor(50);
        assertNotSame(previous, ShadowDialog.getLatestDialog());
        return ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
