/*
 * Turns camera capture events into PictureTakenMessage responses on a command channel. start
 * subscribes to the controller's capture info stream, stop disposes that subscription, and a
 * synchronized running flag turns repeated calls to either into no-ops. For each successful
 * capture, the file URL is reduced to a path, the quaternion is converted to an Attitude and the
 * position is rebuilt, and all three are sent with the capture time.
 */
package com.synetec.pluginyuneec.forwarding;

import android.net.Uri;

import com.synetec.coreutils.GeoMath;
import com.synetec.datastructs.Attitude;
import com.synetec.datastructs.Position;
import com.synetec.libplugins.plugin.command.ResponseListener;
import com.synetec.libplugins.protocol.message.response.PictureTakenMessage;
import com.synetec.pluginyuneec.control.CameraController;
import com.yuneec.sdk.Camera;

import io.reactivex.disposables.Disposable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles forwarding camera events.
 */
public class CaptureForwarder {
    private static final Logger log = LoggerFactory.getLogger(CaptureForwarder.class);

    private final ResponseListener commandChannel;
    private final CameraController cameraController;

    private Disposable subscription;
    private boolean running = false;

    public CaptureForwarder(ResponseListener commandChannel, CameraController cameraController) {
        this.cameraController = cameraController;
        this.commandChannel = commandChannel;
    }

    public synchronized void start() {
        if (running) {
            return;
        }

        // The Disposable is kept so that stop can cancel it, and running is set only after
        // subscribe returns; stream errors only reach the logging onError handler.
        subscription = cameraController.getCaptureInfos().subscribe(this::onCaptureInfo, this::onError);
        running = true;
    }

    public synchronized void stop() {
        if (!running) {
            return;
        }

        subscription.dispose();
        running = false;
    }

    private void onCaptureInfo(Camera.CaptureInfo info) {
        // Failed captures are dropped and no message is sent for them.
        if (info.success) {
            String filePath = Uri.parse(info.fileUrl).getPath();

            log.debug("onCaptureInfo with quaternion: {}, {}, {}, {}",
                    info.quaternion.w, info.quaternion.x, info.quaternion.y, info.quaternion.z);

            commandChannel.onResponse(new PictureTakenMessage(
                    filePath,
                    toPosition(info.position),
                    toAttitude(info.quaternion),
                    info.timeUtc
            ));
        }
    }

    private Attitude toAttitude(Camera.CaptureInfo.Quaternion quaternion) {
        return GeoMath.attitudeFromQuaternion(quaternion.w, quaternion.x, quaternion.y, quaternion.z);
    }

    private Position toPosition(Camera.CaptureInfo.Position position) {
        // The fourth value is absolute altitude minus relative altitude; for example, absolute 350
        // m and relative 50 m give 300 m, while relative 50 m is passed as is.
        return new Position(
                position.latitudeDeg,
                position.longitudeDeg,
                position.relativeAltitudeM,
                position.absoluteAltitudeM - position.relativeAltitudeM);
    }

    private void onError(Throwable e) {
        log.error("Error in Rx sub", e);
    }
}
