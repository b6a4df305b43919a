package com.synetec.pluginyuneec.video;

import android.view.Surface;

/**
 * Plays the stream it was given onto a surface, through the stream's own media player.
 */
public class DefaultVideoPlayer implements VideoPlayer {

    private LiveVideoStream stream;

    /**
     * The stream it replaces is closed, so that stream's media player is released.
     */
    @Override
    public synchronized void setStream(LiveVideoStream stream) {
        stop();
        this.stream = stream;
    }

    @Override
    public synchronized void start(Surface surface) throws VideoPlayerException {
        if (stream == null) {
            throw new VideoPlayerException("No video stream to play");
        }
        stream.play(surface);
    }

    @Override
    public synchronized void stop() {
        if (stream != null) {
            stream.close();
            stream = null;
        }
    }
}
