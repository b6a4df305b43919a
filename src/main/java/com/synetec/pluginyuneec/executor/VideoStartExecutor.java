/*
 * Channel command that starts the video player on the surface it was built with. A start failure
 * is only logged, and nothing is sent back over the channel.
 */
package com.synetec.pluginyuneec.executor;

import android.view.Surface;

import com.synetec.pluginyuneec.video.VideoPlayer;
import com.synetec.pluginyuneec.video.VideoPlayerException;
import com.synetec.libplugins.plugin.command.commands.ChannelCommand;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VideoStartExecutor extends ChannelCommand {
    private static final Logger log = LoggerFactory.getLogger(VideoStartExecutor.class);
    private final VideoPlayer videoPlayer;
    /**
     * The surface the player renders to, fixed at construction.
     */
    private final Surface surface;

    public VideoStartExecutor(VideoPlayer videoPlayer, Surface surface) {
        this.videoPlayer = videoPlayer;
        this.surface = surface;
    }

    @Override
    public void execute() {
        try {
            videoPlayer.start(surface);
        } catch (VideoPlayerException e) {
            log.error("Failed to start video stream");
        }
    }
}
