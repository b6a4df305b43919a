package com.synetec.pluginyuneec.video;

import android.view.Surface;

/**
 * Plays the stream it was given onto a surface, through the stream's own media player.
 */
public class DefaultVideoPlayer implements VideoPlayer {

    private LiveVideoStream stream;

    @Override
    public synchronized void setStream(LiveVideoStream stream) {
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
