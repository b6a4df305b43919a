package com.synetec.pluginyuneec.video;

/**
 * Creates the video streams the plugin plays.
 */
public class VideoStreamFactory {

    public enum Type {
        LIVE_STREAM
    }

    public static LiveVideoStream create(Type type) {
        return new LiveVideoStream();
    }
}
