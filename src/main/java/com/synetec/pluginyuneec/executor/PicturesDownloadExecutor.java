/*
 * Channel command that downloads each picture listed for the mission into downloadDir/data and
 * reports progress over the response listener. It lists picture descriptors, then runs the
 * downloads one after another. Each picture is fetched to a temporary cache file, copied to its
 * output file and announced with its index and the total count. Pictures already present with
 * nonzero length are announced without downloading. The run is held in a composite disposable so
 * that cancelDownload can stop it. Completion, failure and cancellation each send a
 * MissionPicturesFetchedMessage.
 */
package com.synetec.pluginyuneec.executor;

import android.content.Context;

import com.synetec.datastructs.ErrorDescriptor;
import com.synetec.libplugins.plugin.command.ResponseListener;
import com.synetec.libplugins.plugin.command.commands.ChannelCommand;
import com.synetec.libplugins.protocol.message.response.MissionPicturesFetchedMessage;
import com.synetec.libplugins.protocol.message.response.MissionPicturesListMessage;
import com.synetec.libplugins.protocol.message.response.PictureFetchedMessage;
import com.synetec.pluginyuneec.control.CameraController;
import com.synetec.pluginyuneec.mission.MissionPicturesLister;
import com.synetec.pluginyuneec.mission.SubscriptionDelay;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PicturesDownloadExecutor extends ChannelCommand {
    private static final Logger log = LoggerFactory.getLogger(PicturesDownloadExecutor.class);

    private final Context context;
    private final CameraController downloader;
    private final File downloadDir;
    /**
     * Holds the running download so cancelDownload can dispose it. clear() leaves the container
     * usable for a later execute.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private final ResponseListener publisher;

    public PicturesDownloadExecutor(Context context, ResponseListener publisher, CameraController downloader, File downloadDir) {
        this.context = context;
        this.downloader = downloader;
        this.downloadDir = downloadDir;
        this.publisher = publisher;
    }

    /**
     * Disposing stops the chain without calling its error handler, so the abort message has to be
     * sent here. It is sent even if no download is running.
     */
    public void cancelDownload() {
        log.debug("cancelling download");
        disposables.clear();
        sendFetchError("User abort");
    }

    @Override
    public void execute() {
        log.debug("execute()");

        // toList gathers the whole descriptor list before any download begins. An empty list still
        // runs the initial delay and then reports completion.
        disposables.add(
                new MissionPicturesLister(downloader, downloadDir).getPictureDescriptors()
                        .compose(SubscriptionDelay.delayedSubscription())
                        .doOnNext(pictureDescriptor -> log.debug("Images download: have descriptors."))
                        .toList()
                        .flatMapCompletable(this::buildDownloads)
                        .doOnComplete(() -> log.debug("Images download complete."))
                        .doOnError(e -> log.error("Images download error", e))
                        .subscribe(
                                this::sendFetchComplete,
                                e -> sendFetchError("Error in picture fetch command")
                        )
        );
    }

    /**
     * Builds one completable per picture and concatenates them, so downloads run in list order one
     * at a time, and a failing picture fails the whole run and skips the rest. A delay runs first.
     * With three descriptors the sequence is the delay, then pictures 0, 1 and 2, each followed by
     * its PictureFetchedMessage with a count of 3.
     */
    private CompletableSource buildDownloads(List<MissionPicturesListMessage.PictureDescriptor> descriptors) {
        List<CompletableSource> completables = new ArrayList<>();
        int numImages = descriptors.size();
        completables.add(SubscriptionDelay.delayCompletable());

        for (int i = 0; i < numImages; i++) {
            log.debug("Adding to download completables queue: {}", descriptors.get(i).getIdentifier());
            // The lambda below needs an effectively final copy of the loop index.
            final int imageNumber = i;
            completables.add(fetchPicture(descriptors.get(imageNumber), imageNumber, numImages)
                    .flatMapCompletable(file -> notifyPictureFetched(file, imageNumber, numImages)));
        }

        return Completable.concat(completables);
    }

    private Single<File> fetchPicture(MissionPicturesListMessage.PictureDescriptor descriptor, int imageNumber, int numImages) {
        String id = descriptor.getIdentifier();

        try {
            File outFolder = new File(downloadDir, "data");
            // Only the last path segment of the identifier names the output file. Two identifiers
            // with the same file name therefore map to one file, and the second is skipped as
            // already downloaded.
            File outFile = new File(outFolder, new File(id).getName());
            // Pictures already downloaded are not fetched again
            if (outFile.exists() && outFile.length() > 0L) {
                return Single.just(outFile);
            }
            else {
                return downloadWithRetry(outFile, id, imageNumber, numImages)
                        .andThen(Single.just(outFile));
            }
        } catch (Exception e) {
            log.error("Exception in download", e);
            // A failure while building the paths becomes an error Single, which fails the run just
            // as a failed download would.
            return Single.error(e);
        }
    }

    /**
     * The medium is first written to a temporary file in the app cache and only then copied to
     * outFile. A failed medium download therefore never creates the output file that the skip
     * check would accept; a failed download or copy deletes the temporary file.
     */
    private Completable downloadWithRetry(File outFile, String id, int imageNumber, int numImages) {
        // The copy is retried up to three more times, and the medium download retries separately
        // in downloadTo. Commons IO's FileUtils.copyFile creates the data folder when it is
        // missing.
        return createTempFileSingle(context.getCacheDir())
                .flatMap(tempFile ->
                        downloadTo(tempFile, id)
                                .doOnError(e -> tempFile.delete())
                                .andThen(Single.just(tempFile)))
                .flatMapCompletable(tempFile ->
                        copyFile(tempFile, outFile, imageNumber, numImages)
                                .retry(3L)
                                .doOnError(e -> tempFile.delete()));

    }

    private Completable downloadTo(File temp, String id) {
        // retry(3) resubscribes to getMedium after an error, for at most four attempts, and
        // results are observed on the io scheduler.
        return downloader.getMedium(temp.getAbsolutePath(), id)
                .observeOn(Schedulers.io())
                .retry(3L);
    }

    private Single<File> createTempFileSingle(File cacheDir) {
        // Each picture gets its own new YUN*.JPG file in the app cache, so concurrent or repeated
        // downloads do not share a temporary file.
        return Single.fromCallable(() -> File.createTempFile("YUN", ".JPG", cacheDir));
    }

    private void sendFetchError(String message) {
        publisher.onResponse(new MissionPicturesFetchedMessage(
                false,
                new ErrorDescriptor(ErrorDescriptor.ErrorCode.FAILED, message)));
    }

    private void sendFetchComplete() {
        // Success carries a NO_ERROR descriptor with an empty message.
        publisher.onResponse(new MissionPicturesFetchedMessage(
                true,
                new ErrorDescriptor(ErrorDescriptor.ErrorCode.NO_ERROR, "")));
    }

    private Completable copyFile(File src, File dst, int imageNumber, int numImages) {
        return Completable.create(emitter -> {
            // A missing or empty temporary file fails with FileNotFoundException, so a zero-length
            // download never reaches the output file. Retrying the copy fails the same way.
            if (src.exists() && src.length() != 0L) {
                try {
                    log.debug("Will copy {} (length: {}) to {}", src, src.length(), dst);
                    org.apache.commons.io.FileUtils.copyFile(src, dst);

                    // A failed delete of the temporary file is only logged, and the copy still
                    // counts as done.
                    if (!src.delete()) {
                        log.warn("Unable to delete temporary file {}.", src.getAbsolutePath());
                    }

                    emitter.onComplete();
                } catch (IOException e) {
                    emitter.onError(e);
                }
            } else {
                log.warn("temporary file {} not found!", src.getPath());
                emitter.onError(new FileNotFoundException("Temporary file " + src.getAbsolutePath() + " does not exist"));
            }
        });
    }

    /**
     * imageNumber is zero-based and is passed to the message after numImages.
     */
    private Completable notifyPictureFetched(File outFile, int imageNumber, int numImages) {
        return Completable.fromAction(() -> publisher.onResponse(new PictureFetchedMessage(outFile, numImages, imageNumber)));
    }
}
