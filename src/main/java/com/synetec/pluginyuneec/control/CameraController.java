/*
 * Wraps the callback-based camera gateway in RxJava types. Each operation starts a gateway call
 * when it is subscribed to, and the callback's result becomes completion, a value or a
 * MediaException. Construction registers result and capture-info listeners that push into two
 * serialized publish relays, and capture infos are exposed as a buffered Flowable. Most operations
 * send an AccessEvent to the analytics listener on subscription, and media listing and download
 * also send an AccessCompleteEvent when they complete. Nothing runs until a caller subscribes, and
 * each subscription issues a new gateway call.
 */
package com.synetec.pluginyuneec.control;

import com.jakewharton.rxrelay2.Relay;
import com.synetec.coreutils.analytics.AnalyticsListener;
import com.synetec.datastructs.DroneStorage;
import com.synetec.pluginyuneec.analytics.AccessCompleteEvent;
import com.synetec.pluginyuneec.analytics.AccessEvent;
import com.synetec.pluginyuneec.exception.MediaException;
import com.synetec.pluginyuneec.sdkadapter.CameraGateway;
import com.yuneec.sdk.Camera;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.exceptions.UndeliverableException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CameraController {
    private Logger logger = LoggerFactory.getLogger(CameraController.class);

    /**
     * Publish relays keep no past value, so a subscriber sees only items that arrive after it
     * subscribes. toSerialized makes concurrent accept calls from gateway callbacks run one at a
     * time.
     */
    private final Relay<Camera.Result> resultSubject = com.jakewharton.rxrelay2.PublishRelay.<Camera.Result>create().toSerialized();
    private final Relay<Camera.CaptureInfo> captureInfoSubject = com.jakewharton.rxrelay2.PublishRelay.<Camera.CaptureInfo>create().toSerialized();

    private final CameraGateway drone;
    private final AnalyticsListener eventBus;

    public CameraController(CameraGateway drone, AnalyticsListener eventBus) {
        this.drone = drone;
        this.eventBus = eventBus;

        // Listeners are registered in the constructor, so the relays are fed before any caller
        // subscribes. Calling initialize again hands the gateway new forwarders for the same
        // relays.
        initialize();
    }

    public void initialize() {
        registerSubjects();
    }

    public Flowable<Camera.CaptureInfo> getCaptureInfos() {
        // BUFFER keeps every capture info for a slow subscriber rather than dropping any. Each
        // call returns a new view of the same relay.
        return captureInfoSubject.toFlowable(BackpressureStrategy.BUFFER);
    }

    public Completable takePhoto() {
        // The action only invokes the gateway's takePhoto, so the Completable completes as soon as
        // that call returns; no result callback is awaited.
        return Completable.fromAction(DroneActionForwarder.create(drone))
                .doOnSubscribe(disposable -> eventBus.onEvent(new AccessEvent("Camera#asyncTakePhoto")));
    }

    public Completable setPhotoFormat(final Camera.PhotoFormat format) {
        // The format passed back to the callback is ignored; only the result decides between
        // completion and MediaException.
        return Completable.create(emitter -> drone.setPhotoFormat(format, (Camera.Result result, Camera.PhotoFormat format_) ->
                        handleResult(emitter, result)));
    }

    public Completable setMode(final Camera.Mode mode) {
        return Completable
                .create(emitter ->
                        drone.setMode(mode, (Camera.Result result, Camera.Mode mode_) ->
                                handleResult(emitter, result)))
                .doOnSubscribe(disposable -> eventBus.onEvent(new AccessEvent("Camera#setMode").withProperty("mode", mode.name())));
    }

    public Flowable<Camera.MediaInfo> getMediaInfos() {
        return createMediaInfosObservable();
    }

    /**
     * The two doOnComplete hooks run in order, analytics first and logging second. Neither runs on
     * error.
     */
    public Completable getMedium(final String source, final String destination) {
        return Completable.create(emitter -> {
            logger.debug("Camera#getMediumAsync({},{}) [--", source, destination);
            // The download listener can be called many times. IN_PROGRESS calls are ignored, and
            // only the first terminal result ends the Completable.
            drone.getMedia(source, destination, mediaDownloadListener(emitter));
        })
                .doOnSubscribe(disposable -> eventBus.onEvent(new AccessEvent("Camera#getMediumAsync").withProperty("source", destination)))
                .doOnComplete(() -> eventBus.onEvent(new AccessCompleteEvent("Camera#getMediumAsync")))
                .doOnComplete(() -> logger.debug("--] Camera#getMediumAsync({},{})", source, destination));
    }

    public Single<Camera.Status> getStatus() {
        // The cast selects the SingleOnSubscribe overload for the lambda. A success result emits
        // the status, and any other result goes through deliverError.
        return Single.create((SingleOnSubscribe<Camera.Status>) emitter ->
                drone.getStatus((Camera.Result result, Camera.Status status) -> {
                    if (Camera.Result.ResultID.SUCCESS == result.resultID) {
                        emitter.onSuccess(status);
                    } else {
                        deliverError(emitter, result);
                    }
                })).doOnSubscribe(disposable ->
                    eventBus.onEvent(new AccessEvent("Camera#getStatus")));
    }

    public Single<DroneStorage> getDroneStorage() {
        return getStatus()
                .map(status -> {
                    // Rounds to the nearest whole MiB, so 1234.6 becomes 1235 and 1234.4 becomes
                    // 1234.
                    int availableStorage = Math.round(status.availableStorageMib);
                    // Only READY or ERROR is produced here, depending solely on storageOk.
                    DroneStorage.Availability available = status.storageOk ?
                            DroneStorage.Availability.READY :
                            DroneStorage.Availability.ERROR;
                    return new DroneStorage(available, availableStorage);
                });
    }

    /*
     *   Privates
     */

    private Flowable<Camera.MediaInfo> createMediaInfosObservable() {
        // The gateway delivers the whole list in a single callback. Each entry is emitted in list
        // order and then the stream completes; a non-success result fails it with MediaException
        // instead.
        return Flowable
                .<Camera.MediaInfo>create(emitter -> {
                    logger.debug("Camera#getMediaInfosAsync [--");
                    drone.getMediaInfos((result, files) -> {
                        // If the subscriber cancelled before the callback fired, nothing is
                        // emitted.
                        if (emitter.isCancelled()) return;
                        try {
                            if (result.resultID == Camera.Result.ResultID.SUCCESS) {
                                logger.debug("--] Camera#getMediaInfosAsync success for {} items", files.size());
                                for (Camera.MediaInfo file : files) {
                                    emitter.onNext(file);
                                }
                                emitter.onComplete();
                            } else {
                                logger.debug("--] Camera#getMediaInfosAsync error {}", result);
                                emitter.onError(new MediaException(result));
                            }
                        } catch (UndeliverableException e) {
                            logger.error("--] Camera#getMediaInfosAsync undeliverable error {}", e);
                        }
                    });
                }, BackpressureStrategy.BUFFER)
                .doOnSubscribe(subscription -> eventBus.onEvent(new AccessEvent("Camera#getMediaInfosAsync")))
                .doOnComplete(() -> eventBus.onEvent(new AccessCompleteEvent("Camera#getMediaInfosAsync")));
    }

    /**
     * Progress is only logged. IN_PROGRESS leaves the Completable open, SUCCESS completes it, and
     * any other result fails it.
     */
    private Camera.MediaListener mediaDownloadListener(final CompletableEmitter emitter) {
        return (result, progress) -> {
            if (result.resultID == Camera.Result.ResultID.SUCCESS) {
                logger.debug("MediaDownloadListener: {}, {}", progress, result.resultStr);
                emitter.onComplete();
            } else if (result.resultID != Camera.Result.ResultID.IN_PROGRESS) {
                logger.warn("MediaDownloadListener: {}, {}", progress, result.resultStr);
                emitter.onError(new MediaException(result));
            }
        };
    }

    /**
     * Shared by setPhotoFormat and setMode. Any non-success result is wrapped in a MediaException
     * carrying that result.
     */
    private void handleResult(CompletableEmitter emitter, Camera.Result result) {
        if (result.resultID == Camera.Result.ResultID.SUCCESS) {
            emitter.onComplete();
        } else {
            emitter.onError(new MediaException(result));
        }
    }

    private void deliverError(SingleEmitter emitter, Camera.Result result) {
        // onError is skipped once the subscriber has disposed, and an UndeliverableException is
        // caught and logged as a second guard.
        if (!emitter.isDisposed()) {
            try {
                emitter.onError(new MediaException(result));
            } catch (UndeliverableException e) {
                logger.error("Could not deliver error", e);
            }
        }
    }

    private void registerSubjects() {
        // Each forwarder passes the gateway callback's value unchanged to its relay.
        drone.setResultListener(CameraResultForwarder.create(resultSubject));
        drone.setCaptureInfoListener(CaptureInfoForwarder.create(captureInfoSubject));
    }
}
