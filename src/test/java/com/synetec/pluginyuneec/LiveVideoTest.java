/*
 * Runs the plug-in's live video against Robolectric's MediaPlayer shadow, with the stream URL
 * pointed at this machine through a system property. A create listener records every MediaPlayer
 * the plug-in makes, in order, and awaitPlayer polls the n-th one until it reaches a given state.
 * The tests follow a player from enabled to prepared, to started once a surface is given, to
 * released when video is enabled again or disabled. They also check the alert raised when the
 * stream cannot be opened.
 */
package com.synetec.pluginyuneec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Message;
import android.view.Surface;

import com.synetec.datastructs.ErrorDescriptor;
import com.synetec.libplugins.plugin.PluginService;
import com.synetec.libplugins.protocol.command.DisableVideoCommand;
import com.synetec.libplugins.protocol.command.EnableVideoCommand;
import com.synetec.libplugins.protocol.command.StartVideoStreamCommand;
import com.synetec.libplugins.protocol.message.response.DroneAlertMessage;
import com.synetec.libplugins.protocol.message.response.VideoParametersMessage;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LiveVideoTest {

    /** The stream, on this machine. */
    private static final String STREAM = "rtsp://127.0.0.1:8554/live";

    /**
     * A CopyOnWriteArrayList, since the create listener adds players while the test reads and
     * indexes the list.
     */
    private final List<MediaPlayer> players = new CopyOnWriteArrayList<>();
    private final Surface surface = new Surface(new SurfaceTexture(false));
    private PluginHost host;

    @Before
    public void pointVideoAtThisMachine() {
        System.setProperty("video.stream.url", STREAM);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        host = new PluginHost();
        host.connectDrone();
    }

    @After
    public void reset() {
        host.close();
        System.clearProperty("video.stream.url");
    }

    @Test
    public void liveVideoPlaysOnTheHostsSurfaceUntilDisabled() throws Exception {
        // The shadow gets media info for the stream's data source: a duration of 3,600,000 ms, one
        // hour, and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        host.send(new EnableVideoCommand());
        MediaPlayer player = awaitPlayer(0, State.PREPARED);
        // The stream reports its frame size once it is known.
        MediaPlayer.OnVideoSizeChangedListener size = ReflectionHelpers.getField(player, "mOnVideoSizeChangedListener");
        size.onVideoSizeChanged(player, 1280, 720);
        assertEquals(new VideoParametersMessage(1280, 720), host.await(VideoParametersMessage.class));

        // Registering a surface through the service's command channel starts the prepared player.
        PluginHost.sendToService(Message.obtain(null,
                PluginService.ServiceCommand.COMMAND_REGISTER_VIDEO_SURFACE.ordinal(), surface));
        awaitPlayer(0, State.STARTED);
        // Enabled again, the new stream replaces the first, whose player is released.
        host.send(new EnableVideoCommand());
        // Player 0 is released, and the second enable has made player 1; disabling video then
        // releases that player too.
        awaitPlayer(0, State.END);
        host.send(new DisableVideoCommand());
        awaitPlayer(1, State.END);
    }

    @Test
    public void surfaceByCommandStartsTheVideoAndAnUnreachableStreamAlerts() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        host.send(new EnableVideoCommand());
        awaitPlayer(0, State.PREPARED);
        // Giving the surface by protocol command starts the player, as the service message did in
        // the other test.
        host.send(new StartVideoStreamCommand(surface));
        awaitPlayer(0, State.STARTED);

        // The shadow now throws this IOException when the stream's data source is set. The next
        // enable therefore cannot open the stream, and the plug-in sends a VIDEO_STREAM drone
        // alert.
        ShadowMediaPlayer.addException(DataSource.toDataSource(STREAM), new IOException("Connection refused"));
        host.send(new EnableVideoCommand());
        ErrorDescriptor alert = host.await(DroneAlertMessage.class).getErrorDescriptor();
        assertEquals(ErrorDescriptor.ErrorCode.VIDEO_STREAM, alert.getErrorCode());
    }

    /** Waits until the n-th media player the plug-in made is in the given state. */
    private MediaPlayer awaitPlayer(int n, State state) {
        // Polls with Start.runFor(50) at most 200 times until the n-th player exists and is in the
        // state, then asserts, so a stuck player fails the test instead of hanging it.
        for (int i = 0; i < 200 && (players.size() <= n || shadowOf(players.get(n)).getState() != state); i++)
            Start.runFor(50);
        assertEquals(state, shadowOf(players.get(n)).getState());
        return players.get(n);
    }
}
