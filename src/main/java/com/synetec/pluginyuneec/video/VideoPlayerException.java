package com.synetec.pluginyuneec.video;

/**
 * Reports a video stream or player that is not in a state to do what was asked.
 */
public class VideoPlayerException extends Exception {
    public VideoPlayerException(String message) {
        super(message);
    }
}
