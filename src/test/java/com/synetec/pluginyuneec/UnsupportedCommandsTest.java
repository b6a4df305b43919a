/*
 * Checks how the plugin's command server answers commands it does not handle, and clients that are
 * not subscribed. The first test sends seventeen unsupported commands through a PluginHost and
 * expects exactly as many NotImplementedMessage answers. The second opens a raw ZeroMQ DEALER
 * socket on the same command port and sends commands with no subscription, with a subscription
 * that lacks a version, and with a subscription one version above the host's protocol. Each
 * command on that socket is refused with NotSubscribedMessage. The newer version also starts
 * MissingApkDialogActivity with an update prompt. The subscribed PluginHost never sees a refusal.
 */
package com.synetec.pluginyuneec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.synetec.datastructs.ApproachSector;
import com.synetec.datastructs.NavigationVector;
import com.synetec.datastructs.Position;
import com.synetec.libplugins.protocol.MessageType;
import com.synetec.libplugins.protocol.ProtocolStatus;
import com.synetec.libplugins.protocol.command.CancelMagnetometerCalibrationCommand;
import com.synetec.libplugins.protocol.command.CloseDialogCommand;
import com.synetec.libplugins.protocol.command.Command;
import com.synetec.libplugins.protocol.command.CommandSerializer;
import com.synetec.libplugins.protocol.command.ConnectCommand;
import com.synetec.libplugins.protocol.command.CustomCommand;
import com.synetec.libplugins.protocol.command.DisableLivePreviewCommand;
import com.synetec.libplugins.protocol.command.EnableLivePreviewCommand;
import com.synetec.libplugins.protocol.command.NavigationEmergencyCommand;
import com.synetec.libplugins.protocol.command.NavigationLandCommand;
import com.synetec.libplugins.protocol.command.NavigationTakeoffCommand;
import com.synetec.libplugins.protocol.command.NavigationVectorCommand;
import com.synetec.libplugins.protocol.command.PluginEventCommand;
import com.synetec.libplugins.protocol.command.SetApproachSectorCommand;
import com.synetec.libplugins.protocol.command.SetLocaleCommand;
import com.synetec.libplugins.protocol.command.StartMagnetometerCalibrationCommand;
import com.synetec.libplugins.protocol.message.MessageSerializer;
import com.synetec.libplugins.protocol.message.dronestate.ConnectionStateMessage;
import com.synetec.libplugins.protocol.message.response.NotImplementedMessage;
import com.synetec.libplugins.protocol.message.response.NotSubscribedMessage;
import com.synetec.libplugins.ui.MissingApkDialogActivity;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.zeromq.ZContext;
import org.zeromq.ZMQ;

@RunWith(RobolectricTestRunner.class)
public class UnsupportedCommandsTest {

    @Test
    public void everyUnsupportedCommandAnswersNotImplemented() throws Exception {
        // Seventeen commands: typed commands, singletons, and plain Command objects built from a
        // MessageType.
        List<Command> unsupported = Arrays.asList(
                new SetLocaleCommand(Locale.FRENCH),
                CloseDialogCommand.INSTANCE,
                new EnableLivePreviewCommand(new File("preview")),
                new DisableLivePreviewCommand(),
                new SetApproachSectorCommand(new ApproachSector(new Position(46.5, 6.5, 0), 90, 50, 30, 45)),
                new NavigationVectorCommand(new NavigationVector(0, 1, 0, 0)),
                new NavigationTakeoffCommand(),
                new NavigationLandCommand(),
                new NavigationEmergencyCommand(),
                new CustomCommand("payload"),
                new Command(MessageType.ENABLE_LOG),
                new Command(MessageType.DISABLE_LOG),
                new Command(MessageType.PREPARE_MAGNETOMETER_CALIBRATION),
                StartMagnetometerCalibrationCommand.INSTANCE,
                CancelMagnetometerCalibrationCommand.INSTANCE,
                new PluginEventCommand("calibrate_magnetometer_started"),
                new Command(MessageType.POSITION));
        PluginHost host = new PluginHost();
        // Waiting for the first connection state means the host is connected and subscribed before
        // any command is sent.
        host.await(ConnectionStateMessage.class);

        for (Command command : unsupported)
            host.send(command);
        // Answers arrive asynchronously. This polls up to 100 times at 50 ms, about 5 s, and stops
        // as soon as the count reaches the list size.
        for (int i = 0; i < 100 && notImplemented(host) < unsupported.size(); i++)
            Start.runFor(50);
        // The count must equal the list size exactly, so a missing answer or an extra one fails
        // the test.
        assertEquals(unsupported.size(), notImplemented(host));
        host.close();
    }

    @Test
    public void commandBeforeSubscribeAndNewerHostProtocolAreRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PluginHost host = new PluginHost();
        host.await(ConnectionStateMessage.class);

        // try-with-resources closes the ZContext, and with it the socket, even when an assertion
        // fails.
        try (ZContext context = new ZContext()) {
            ZMQ.Socket newer = context.createSocket(ZMQ.DEALER);
            // With a 5000 ms timeout, recvStr gives up instead of blocking the test if the server
            // never answers.
            newer.setReceiveTimeOut(5000);
            newer.connect("tcp://localhost:" + PluginHost.commandPort());
            // A command is sent as the very first message, before any SUBSCRIBE.
            newer.send(CommandSerializer.toJson(new ConnectCommand()));
            assertTrue(MessageSerializer.fromJson(newer.recvStr()) instanceof NotSubscribedMessage);
            // A subscription without its version is refused, and the server goes on answering.
            newer.send("SUBSCRIBE");
            newer.send(CommandSerializer.toJson(new ConnectCommand()));
            assertTrue(MessageSerializer.fromJson(newer.recvStr()) instanceof NotSubscribedMessage);

            // The version sent is one above the host's own protocol version code.
            newer.send("SUBSCRIBE " + (ProtocolStatus.getPROTOCOL_VERSION_CODE() + 1));
            Intent prompt = null;
            // The update prompt is started asynchronously, so the loop runs the app for 50 ms at a
            // time, up to about 5 s, until an activity start is recorded.
            for (int i = 0; i < 100 && prompt == null; i++) {
                Start.runFor(50);
                prompt = shadowOf(app).getNextStartedActivity();
            }
            assertEquals(MissingApkDialogActivity.class.getName(), prompt.getComponent().getClassName());
            // The prompt text is built from the app's own app_name string.
            assertEquals(app.getString(R.string.app_name) + " needs an update. Do you want to update it?",
                    prompt.getStringExtra("MESSAGE"));
            // The higher-version subscription still leaves this client unsubscribed, so its
            // commands stay refused.
            newer.send(CommandSerializer.toJson(new ConnectCommand()));
            assertTrue(MessageSerializer.fromJson(newer.recvStr()) instanceof NotSubscribedMessage);
        }
        // The raw socket's refusals went only to that socket; the host's own stream holds none.
        assertTrue(host.messages.stream().noneMatch(NotSubscribedMessage.class::isInstance));
        host.close();
    }

    private static long notImplemented(PluginHost host) {
        return host.messages.stream().filter(NotImplementedMessage.class::isInstance).count();
    }
}
