package com.synetec.pluginyuneec.video;

import android.view.Surface;

/**
 * Plays a video stream onto a surface.
 */
public interface VideoPlayer {

    /**
     * The stream to play from the next start on.
     */
    void setStream(LiveVideoStream stream);

    /**
     * @throws VideoPlayerException when there is no open stream to play
     */
    void start(Surface surface) throws VideoPlayerException;

    void stop();
}
