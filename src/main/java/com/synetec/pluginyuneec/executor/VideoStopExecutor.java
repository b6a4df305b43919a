/*
 * Channel command that stops the video player it was built with. It sends no response over the
 * channel.
 */
package com.synetec.pluginyuneec.executor;

import com.synetec.libplugins.plugin.command.commands.ChannelCommand;
import com.synetec.pluginyuneec.video.VideoPlayer;

public class VideoStopExecutor extends ChannelCommand {
    private final VideoPlayer videoPlayer;

    public VideoStopExecutor(VideoPlayer videoPlayer) {
        this.videoPlayer = videoPlayer;
    }

    @Override
    public void execute() {
        videoPlayer.stop();
    }
}
