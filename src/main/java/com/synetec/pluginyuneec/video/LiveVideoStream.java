package com.synetec.pluginyuneec.video;

import android.media.MediaPlayer;
import android.view.Surface;

import java.io.IOException;

/**
 * The drone's live video, an RTSP stream played by Android's media player. It reports the video
 * size once the stream is known.
 */
public class LiveVideoStream {

    /**
     * Receives the size of the video, in pixels.
     */
    public interface VideoParametersListener {
        void onVideoParameters(int width, int height);
    }

    private MediaPlayer mediaPlayer;
    private VideoParametersListener videoParametersListener;

    public void initialize() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnVideoSizeChangedListener((player, width, height) -> {
            if (videoParametersListener != null && width > 0 && height > 0) {
                videoParametersListener.onVideoParameters(width, height);
            }
        });
    }

    public void setVideoParametersListener(VideoParametersListener listener) {
        this.videoParametersListener = listener;
    }

    /**
     * Connects to the stream at the given URL and waits until it can be played.
     *
     * @throws IOException          when the stream cannot be reached or read
     * @throws VideoPlayerException when the stream was not initialized
     */
    public void open(String url) throws IOException, VideoPlayerException {
        if (mediaPlayer == null) {
            throw new VideoPlayerException("Video stream not initialized");
        }
        mediaPlayer.setDataSource(url);
        mediaPlayer.prepare();
    }

    void play(Surface surface) throws VideoPlayerException {
        if (mediaPlayer == null) {
            throw new VideoPlayerException("Video stream closed");
        }
        try {
            mediaPlayer.setSurface(surface);
            mediaPlayer.start();
        } catch (IllegalStateException e) {
            throw new VideoPlayerException("Video stream not open");
        }
    }

    void close() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
