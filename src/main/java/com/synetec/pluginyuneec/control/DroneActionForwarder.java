/*
 * RxJava Action that calls takePhoto on the camera gateway when run. CameraController wraps it in
 * Completable.fromAction, so the call happens once per subscription.
 */
package com.synetec.pluginyuneec.control;

import com.synetec.pluginyuneec.sdkadapter.CameraGateway;

final class DroneActionForwarder implements io.reactivex.functions.Action {
    private final CameraGateway drone;

    private DroneActionForwarder(CameraGateway drone) {
        this.drone = drone;
    }

    static io.reactivex.functions.Action create(CameraGateway drone) {
        return new DroneActionForwarder(drone);
    }

    @Override
    public void run() {
        drone.takePhoto();
    }
}
