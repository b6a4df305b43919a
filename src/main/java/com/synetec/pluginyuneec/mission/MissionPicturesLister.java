/*
 * Builds descriptors for camera pictures that are newer than the last image recorded in the local
 * dataflash log. getPictureDescriptors gathers all media infos into one list on the io scheduler
 * and sorts them by path. It then drops every entry up to and including the recorded last image
 * and keeps only pictures in the folder of the first remaining one. The result is zipped in order
 * with the pictures listed from the same log. Pairing is positional: the n-th new file takes the
 * n-th log entry's timestamp, position, attitudes and velocity, and the shorter side sets the
 * count.
 */
package com.synetec.pluginyuneec.mission;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.synetec.coreutils.dataflash.DataFlashReaderFactory;
import com.synetec.coreutils.dataflash.fields.LastImageRecord;
import com.synetec.libplugins.plugin.utils.PictureListProvider;
import com.synetec.libplugins.protocol.message.response.MissionPicturesListMessage;
import com.synetec.pluginyuneec.control.CameraController;
import com.yuneec.sdk.Camera;

import io.reactivex.Flowable;
import io.reactivex.Scheduler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MissionPicturesLister {
    private static final Logger logger = LoggerFactory.getLogger(MissionPicturesLister.class);

    private Scheduler scheduler = io.reactivex.schedulers.Schedulers.io();
    private final CameraController camera;
    private final File folder;

    public MissionPicturesLister(CameraController camera, File folder) {
        logger.debug("MissionPicturesLister()");
        this.camera = camera;
        this.folder = folder;
    }

    public Flowable<MissionPicturesListMessage.PictureDescriptor> getPictureDescriptors() {
        logger.debug("MissionPicuresLister#getPictureDescriptors()");

        // observeOn moves list handling, including the blocking dataflash reads, onto the io
        // scheduler. toList waits for the complete media list before any filtering.
        return camera
                .getMediaInfos()
                .observeOn(scheduler)
                .doOnNext(info -> logger.debug("file: {}", info.path))
                .toList()
                .toFlowable()
                .flatMap(this::describeNewPictures);
    }

    private Flowable<MissionPicturesListMessage.PictureDescriptor> describeNewPictures(
            List<Camera.MediaInfo> missioninfos) {
        try {
            // Paths are compared as plain strings. Both the last-image cut in filterNewPictures
            // and the positional zip depend on this order.
            Collections.sort(missioninfos, (l, r) -> l.path.compareTo(r.path));

            List<Camera.MediaInfo> newMissioninfos = filterNewPictures(missioninfos);

            logger.debug("sdcard has {} photos, {} are new",
                    missioninfos.size(),
                    newMissioninfos.size());

            // With no new pictures, the zip's first source is empty and no descriptors are
            // emitted.
            if (newMissioninfos.size() > 0) {
                // The parent folder of the first new picture is taken as the mission folder
                String missionPath = getFolderPath(newMissioninfos.get(0));
                logger.debug("mission folder: {}", missionPath);
                // Filter out all mission info objects that are not in the mission's folder
                newMissioninfos = Stream
                        .of(newMissioninfos)
                        .filter(m -> getFolderPath(m).equals(missionPath))
                        .collect(Collectors.toList());
            }

            final PictureListProvider provider = createDataflashReader();
            provider.setNameTransform(path -> new File(path).getName());
            provider.setSortKey(path -> path);

            // zip pairs items strictly by position and ends when either source ends.
            return Flowable.zip(
                    Flowable.fromIterable(newMissioninfos),
                    provider
                            .listPictures()
                            .toFlowable()
                            .flatMap(Flowable::fromIterable),
                    (mediaInfo, descriptor) ->
                            new MissionPicturesListMessage.PictureDescriptor(
                                    // Use the MediaInfo path to get the simple file name
                                    new File(mediaInfo.path).getName(),
                                    mediaInfo.path,
                                    descriptor.getTimeStamp(),
                                    descriptor.getPosition(),
                                    descriptor.getAttitude(),
                                    descriptor.getVehicleAttitude(),
                                    descriptor.getVelocity()));
        } catch (IOException e) {
            // Any IOException from reading the log, including FileNotFoundException, surfaces as
            // an error of the returned stream.
            return Flowable.error(e);
        }
    }

    private List<Camera.MediaInfo> filterNewPictures(List<Camera.MediaInfo> missioninfos) throws FileNotFoundException {
        LastImageRecord lastImageRecord = readLastRecord();

        List<String> sdcardPaths = Stream.of(missioninfos)
                .map(mediaInfo -> mediaInfo.path)
                .collect(Collectors.toList());

        // If there is no record, or the recorded path is no longer on the card, every picture
        // counts as new. With sorted paths A, B, C, D and a record of B, the result is C, D.
        if (!isEmptyRecord(lastImageRecord) && sdcardPaths.contains(lastImageRecord.getLastImageId())) {
            missioninfos = Stream
                    .of(missioninfos)
                    .dropWhile(mediaInfo -> !mediaInfo.path.equals(lastImageRecord.getLastImageId()))
                    .skip(1L)
                    .collect(Collectors.toList());
        }

        return missioninfos;
    }

    private LastImageRecord readLastRecord() throws FileNotFoundException {
        // blockingLast keeps the last record when there are several, and yields the "empty" record
        // when the log has none.
        return new DataFlashReaderFactory()
                .open(openDataflashStream())
                .readAs(LastImageRecord.class)
                .blockingLast(new LastImageRecord("empty"));
    }

    private boolean isEmptyRecord(LastImageRecord record) {
        return record.getLastImageId().equals("empty");
    }

    private String getFolderPath(Camera.MediaInfo mediaInfo) {
        return new File(mediaInfo.path).getParentFile().getAbsolutePath();
    }

    private PictureListProvider createDataflashReader() throws IOException {
        final String contents = FileUtils.readFileToString(new File(folder, "dataflash.log"), "UTF-8");
        // The whole log is read as UTF-8 and then re-encoded by getBytes with the platform default
        // charset.
        return new PictureListProvider(new ByteArrayInputStream(contents.getBytes()));
    }

    private InputStream openDataflashStream() throws FileNotFoundException {
        // A new stream is opened on each call, so readLastRecord and createDataflashReader each
        // read the file separately.
        return new FileInputStream(new File(folder, "dataflash.log"));
    }
}
