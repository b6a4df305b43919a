package com.synetec.pluginyuneec.sdkadapter;

import com.synetec.coreutils.GeoMath;
import com.synetec.datastructs.Position;
import com.synetec.datastructs.mission.HeadingMode;
import com.synetec.datastructs.mission.Mission;
import com.yuneec.sdk.MissionItem;

import io.reactivex.Flowable;

/**
 * Class for translating a mission object to SDK mission items including add-ons like
 * regions-of-interest settings.
 */
public class MissionTranslator {
    private final MissionItemConverter itemConverter;

    /**
     * Sole constructor.
     *
     * @param itemConverter the mission item converter injected dependency.
     */
    public MissionTranslator(final MissionItemConverter itemConverter) {
        this.itemConverter = itemConverter;
    }

    /**
     * Converts a mission object to an SDK mission item stream.
     *
     * @param mission input mission
     * @return observable stream of SDK mission items.
     */
    public Flowable<MissionItem> convertMission(final Mission mission) {
        final Flowable<MissionItem> sdkItem =
                itemConverter.convert(Flowable.fromIterable(mission.getMissionItems()));
        if (hasRegionOfInterest(mission)) {
            final Position regionOfInterest = mission.getRegionOfInterest().get(0);
            return sdkItem.map((item) ->
                    applyRegionOfInterest(regionOfInterest, item, mission));
        } else {
            return sdkItem;
        }
    }

    private boolean hasRegionOfInterest(final Mission mission) {
        return mission.getHeadingMode() == HeadingMode.REGION_OF_INTEREST &&
                mission.getRegionOfInterest() != null &&
                mission.getRegionOfInterest().size() == 1;
    }

    private MissionItem applyRegionOfInterest(final Position regionOfInterest,
                                              final MissionItem item, final Mission mission) {
        // only apply to items that carry a position.
        if (!Double.isNaN(item.getLatitudeDeg())) {
            final float gimbalPitchDeg;
            if (mission.getRegionOfInterestUseAltitude()) {
                final double distance = GeoMath.distanceMeters(regionOfInterest.getLatitude(),
                                                               regionOfInterest.getLongitude(),
                                                               item.getLatitudeDeg(),
                                                               item.getLongitudeDeg());
                final double degrees = Math.toDegrees(Math.atan2(distance,
                                                                 item.getRelativeAltitudeM()));
                // the angle is measured from the vertical; subtract 90 degrees so that a point
                // straight below gives -90° and the result ends up as -90° <= result < 0°
                gimbalPitchDeg = (float) degrees - 90;
            } else {
                gimbalPitchDeg = item.getGimbalPitchDeg();
            }
            final double bearing = GeoMath.bearing(item.getLatitudeDeg(), item.getLongitudeDeg(),
                                                   regionOfInterest.getLatitude(),
                                                   regionOfInterest.getLongitude());
            final float gimbalYawDeg = (float) bearing;
            item.setGimbalPitchAndYaw(gimbalPitchDeg, gimbalYawDeg);
        }
        return item;
    }
}
