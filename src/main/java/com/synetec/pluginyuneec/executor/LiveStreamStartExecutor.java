/*
 * Channel command that starts the live video feed. It creates and initializes a live stream, opens
 * it at a URL and hands it to the video player. Stream dimensions and open failures are reported
 * back over the channel.
 */
package com.synetec.pluginyuneec.executor;

import com.synetec.datastructs.ErrorDescriptor;
import com.synetec.libplugins.plugin.command.commands.ChannelCommand;
import com.synetec.libplugins.protocol.message.response.DroneAlertMessage;
import com.synetec.libplugins.protocol.message.response.VideoParametersMessage;
import com.synetec.pluginyuneec.video.LiveVideoStream;
import com.synetec.pluginyuneec.video.VideoPlayer;
import com.synetec.pluginyuneec.video.VideoPlayerException;
import com.synetec.pluginyuneec.video.VideoStreamFactory;

import java.io.IOException;

public class LiveStreamStartExecutor extends ChannelCommand {
    private final VideoPlayer videoPlayer;

    public LiveStreamStartExecutor(VideoPlayer videoPlayer) {
        this.videoPlayer = videoPlayer;
    }

    @Override
    public void execute() {
        // The cast relies on the factory returning a LiveVideoStream for the LIVE_STREAM type.
        LiveVideoStream stream = (LiveVideoStream) VideoStreamFactory.create(VideoStreamFactory.Type.LIVE_STREAM);
        stream.initialize();
        try {
            // The listener is registered before open, so any dimensions reported from then on are
            // forwarded as a VideoParametersMessage.
            stream.setVideoParametersListener((width, height) -> getChannel().onResponse(new VideoParametersMessage(width, height)));
            // The video.stream.url system property overrides the default RTSP address.
            stream.open(System.getProperty("video.stream.url", "rtsp://192.168.42.1/live"));
        } catch (IOException | VideoPlayerException e1) {
            getChannel().onResponse(new DroneAlertMessage(
                    new ErrorDescriptor(ErrorDescriptor.ErrorCode.VIDEO_STREAM, "Failed to start video")));
        }
        // The stream is handed to the player even when opening failed and an alert was already
        // sent.
        videoPlayer.setStream(stream);
    }
}
