package com.synetec.libplugins.plugin.utils;

import com.synetec.coreutils.dataflash.DataFlashReader;
import com.synetec.coreutils.dataflash.DataFlashReaderFactory;
import com.synetec.coreutils.dataflash.fields.AttitudeRecord;
import com.synetec.coreutils.dataflash.fields.CameraRecord;
import com.synetec.coreutils.dataflash.fields.DataflashRecord;
import com.synetec.coreutils.dataflash.fields.VelocityRecord;
import com.synetec.datastructs.Attitude;
import com.synetec.datastructs.Velocity;
import com.synetec.libplugins.protocol.message.response.MissionPicturesListMessage;
import com.synetec.libplugins.protocol.message.response.MissionPicturesListMessage.PictureDescriptor;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the mission picture list from a DataFlash stream by pairing camera records with velocity
 * and attitude records.
 */
public class PictureListProvider {

    private final InputStream inputStream;

    private static final Logger logger = LoggerFactory.getLogger(PictureListProvider.class);

    /**
     * Transforms a picture identifier into another string.
     * <p>
     * The default implementation is the identity.
     */
    public interface StringTransform {
        String transform(String name);
    }

    private StringTransform sortKey = (identifier) -> identifier;

    private StringTransform nameTransform = (identifier) -> identifier;

    private Scheduler scheduler = Schedulers.io();

    /**
     * Constructs a picture list provider from a DataFlash InputStream.
     * @param inputStream an open InputStream containing DataFlash records to be parsed
     *
     */
    public PictureListProvider(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    /**
     * Sets the string transformation used as sort key for the picture list.
     *
     * @param sortKey the string transformation
     */
    public void setSortKey(StringTransform sortKey) {
        this.sortKey = sortKey;
    }

    /**
     * Sets the transformation applied to picture names.
     * By default, pictures names will equal its identifier.
     *
     * @param nameTransform the name transformation
     */
    public void setNameTransform(StringTransform nameTransform) {
        this.nameTransform = nameTransform;
    }


    /**
     * Reads and parses DataFlashRecords from the included InputStream and lists all picture
     * metadata correlated from among different DataFlashRecords.
     * <p>
     * The InputStream is consumed and simultaneously closed.
     *
     * @return a Single which ultimately emitts the list of mission pictures
     */
    public Single<List<MissionPicturesListMessage.PictureDescriptor>> listPictures() {
        // The stream is read on the io scheduler and the reader is closed when the flow
        // terminates.
        Flowable<DataflashRecord> records = readDataFlash();

        // Records are split by exact class into three flows, which zip pairs by position.
        Flowable<Velocity> velocities = records.compose(
                        filterByType(VelocityRecord.class))  .map(VelocityRecord::getVelocity);
        Flowable<Attitude> attitudes =
                records.compose(filterByType(AttitudeRecord.class)).map(AttitudeRecord::getAttitude);

        // zip pairs the nth camera record with the nth velocity and nth attitude, and stops at the
        // shortest flow. Camera records with an empty image id are dropped before pairing, so they
        // take no velocity or attitude slot.
        return Flowable.zip(
                records.compose(filterByType(CameraRecord.class))
                .filter(record -> record.getImageId().length() > 0),
                velocities, attitudes, this::createDescriptor)
                .distinct(MissionPicturesListMessage.PictureDescriptor::getIdentifier)
                .toList()
                .map(this::sortDescriptors);
    }

    protected Flowable<DataflashRecord> readDataFlash() {
        DataFlashReader reader = new DataFlashReaderFactory().open(inputStream);
        return reader.read()
                .subscribeOn(scheduler)
                .doFinally(reader::close)
                // Reads once all three flows of listPictures have subscribed, so none misses a record.
                .publish()
                .autoConnect(3);
    }

    /**
     * Matches on exact class equality, so subclasses of clazz are excluded. The cast is unchecked
     * but holds because of that filter.
     */
    protected static <T extends DataflashRecord> FlowableTransformer<DataflashRecord, T> filterByType(
            Class<T> clazz) {
        return flow -> flow.filter(record -> record.getClass() == clazz)
                .map(record -> (T) record);
    }

    /**
     * The identifier is the transformed name. The raw image id is kept alongside it.
     */
    private MissionPicturesListMessage.PictureDescriptor createDescriptor(CameraRecord cameraRecord, Velocity velocity, Attitude attitude) {
        String identifier = nameTransform.transform(cameraRecord.getImageId());
        // Long.parseLong throws on a non-numeric timestamp, which fails the Single. The integer
        // division truncates, e.g. "1999" becomes 1.
        return new PictureDescriptor(identifier, cameraRecord.getImageId(),
                Long.parseLong(cameraRecord.getTimestamp()) / 1000, cameraRecord.getPosition(),
                cameraRecord.getAttitude(), attitude, velocity);
    }

    /**
     * Sorts a copy, so the list emitted by toList is not mutated.
     */
    private List<PictureDescriptor> sortDescriptors(List<PictureDescriptor> descriptors) {
        List<PictureDescriptor> sorted = new ArrayList(descriptors);
        Collections.sort(sorted,
                (first, second) -> compareDescriptors(first, second));
        return sorted;
    }

    /**
     * Equal identifiers compare as 0 without calling sortKey. Otherwise the transformed keys are
     * compared as strings, e.g. "img10" sorts before "img9" under the identity key.
     */
    private int compareDescriptors(PictureDescriptor o1,
                                   PictureDescriptor o2) {
        if (o1.getIdentifier().equals(o2.getIdentifier())) {
            return 0;
        } else {
            return sortKey.transform(o1.getIdentifier())
                    .compareTo(sortKey.transform(o2.getIdentifier()));
        }
    }
}
