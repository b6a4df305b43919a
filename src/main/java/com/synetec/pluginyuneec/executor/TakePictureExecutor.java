/*
 * Channel command that triggers one photo through the camera controller. Success is ignored and
 * errors are only logged, with no response sent over the channel.
 */
package com.synetec.pluginyuneec.executor;

import com.synetec.libplugins.plugin.command.commands.ChannelCommand;
import com.synetec.pluginyuneec.control.CameraController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TakePictureExecutor extends ChannelCommand {
    private static final Logger log = LoggerFactory.getLogger(TakePictureExecutor.class);
    private final CameraController pictureCapture;

    public TakePictureExecutor(CameraController pictureCapture) {
        this.pictureCapture = pictureCapture;
    }

    @Override
    public void execute() {
        log.debug("Triggering TakePictureExecutor");
        // The subscription is not kept, so the capture cannot be cancelled from here.
        pictureCapture.takePhoto().subscribe(() -> { }, e -> log.error("Error in Rx sub", e));
    }
}
