/*
 * Turns a plugin mission's items into the SDK mission item list in one blocking pass, and records
 * side tables for progress and photos along the way. convert walks the input in order. Waypoint
 * and takeoff items become positioned SDK items, and return-to-launch, speed and gimbal items go
 * through dispatchItem. While capture is on, a CaptureController supplies extra photo items before
 * each waypoint. Each SDK item adds one entry to the WaypointLut, holding how many waypoint or
 * takeoff items were added before it. photoIndices collects the list positions of items that take
 * a photo. All of this state lives in the instance and is not reset between convert calls.
 */
package com.synetec.pluginyuneec.sdkadapter;

import com.synetec.datastructs.Attitude;
import com.synetec.datastructs.Position;
import com.synetec.datastructs.mission.GimbalPitchMissionItem;
import com.synetec.datastructs.mission.MissionItemType;
import com.synetec.datastructs.mission.SpeedMissionItem;
import com.synetec.datastructs.mission.TakeoffMissionItem;
import com.synetec.datastructs.mission.WaypointMissionItem;
import com.synetec.pluginyuneec.exception.UnknownItemException;
import com.synetec.pluginyuneec.mission.WaypointLut;
import com.synetec.pluginyuneec.sdkadapter.capture.CaptureController;
import com.yuneec.sdk.MissionItem;
import com.yuneec.sdk.MissionItem.CameraAction;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converter for the plugin mission items to SDK mission items.
 */
public class MissionItemConverter {

    private static final Logger LOG = LoggerFactory.getLogger(MissionItemConverter.class);
    /**
     * True between a BEGIN_CAPTURE item with a positive interval and an END_CAPTURE item. While it
     * is set, each waypoint is preceded by intermediate photo items from the capture controller.
     */
    private boolean capturing;
    /**
     * Supplies the latitude and longitude of the hover item appended for a return-to-launch item.
     */
    private final Position homePosition;
    /**
     * Passed on to the capture controller; capture only starts when this value is greater than
     * zero.
     */
    private final double captureInterval;
    /**
     * Position of the most recent waypoint or converted takeoff, starting at the initial position.
     * It supplies the takeoff latitude and longitude, the return-to-launch hover altitude and the
     * capture start point.
     */
    private Position lastPosition;
    private final CaptureController captureController;
    private final WaypointLut waypointLut;
    /**
     * Count of waypoint and takeoff items added so far. It is the value written to the progress
     * table for each SDK item, and it only grows, in addItem.
     */
    private Integer itemCounter;
    /**
     * Indices into the converted list of items whose camera action is TAKE_PHOTO.
     */
    private final List<Integer> photoIndices;

    /**
     * Constructor.
     *
     * @param initialPosition initial position
     * @param homePosition home position
     * @param captureInterval capture interval
     * @param captureController capture controller used to add intermediate photo items
     */
    public MissionItemConverter(final Position initialPosition, final Position homePosition,
            final double captureInterval, final CaptureController captureController) {

        this.homePosition = homePosition;
        this.captureInterval = captureInterval;
        this.itemCounter = 0;

        this.lastPosition = initialPosition;
        this.capturing = false;
        this.captureController = captureController;
        this.waypointLut = new WaypointLut();
        this.photoIndices = new ArrayList<>();
    }

    /**
     * Converts input mission items to SDK Mission Items.
     *
     * @param inputItems input mission items
     * @return stream with output mission items after conversion
     */
    public Flowable<MissionItem> convert(final Flowable<com.synetec.datastructs.mission.MissionItem> inputItems) {

        // Collects the whole input synchronously, blocking until the input Flowable completes. The
        // conversion therefore runs eagerly, and the returned Flowable only replays the finished
        // list.
        final List<com.synetec.datastructs.mission.MissionItem> missionItems = inputItems.toList().blockingGet();

        final List<MissionItem> result = new ArrayList<>();
        int index = 0;
        for (final com.synetec.datastructs.mission.MissionItem cidmItem : missionItems) {

            if (cidmItem.getType() == MissionItemType.MISSION_ITEM_WAYPOINT) {
                final WaypointMissionItem waypointMissionItem = (WaypointMissionItem) cidmItem;
                final MissionItem sdkMissionItem = toSdkWaypointItem(waypointMissionItem);

                // Read before handleCapture runs for this item. So the waypoint that begins
                // capture gets no intermediate items before it, while the waypoint that ends
                // capture still does.
                if (capturing) {
                    final List<MissionItem> sdkMissionItems = captureController
                            .createIntermediateItems(waypointMissionItem, sdkMissionItem);
                    appendItems(result, sdkMissionItems);
                }

                // addItem stores the item, writes its progress entry and advances itemCounter.
                addItem(result, sdkMissionItem);
                // Applied after storing, but the list holds this same object, so the stored
                // waypoint ends up not fly-through. The takeoff item keeps the true value set in
                // toSdkItem.
                sdkMissionItem.setFlyThrough(false);
                updateLastPosition(cidmItem);
            } else if (cidmItem.getType() == MissionItemType.MISSION_ITEM_TAKEOFF) {
                // Convert the takeoff item to a waypoint above the last known position
                final TakeoffMissionItem takeoffMissionItem = (TakeoffMissionItem) cidmItem;
                // Example: a last position of latitude 52.0 and longitude 4.0 with a takeoff
                // altitude of 30 gives a waypoint at 52.0, 4.0, 30.
                final Position wayPointPosition = new Position(lastPosition.getLatitude(),
                        lastPosition.getLongitude(), takeoffMissionItem.getAltitude());
                final WaypointMissionItem waypointItem = new WaypointMissionItem(wayPointPosition,
                        findTakeoffAttitude(missionItems, index));
                // Counted like a waypoint: addItem advances itemCounter, and the new position
                // becomes lastPosition.
                addItem(result, toSdkWaypointItem(waypointItem));
                updateLastPosition(waypointItem);
            } else {
                try {
                    // Passes the last converted item, or null when nothing has been converted yet,
                    // so that a gimbal pitch item can merge into it. Emitted items go to
                    // collectItems, which does not advance itemCounter.
                    dispatchItem(cidmItem, result.size() > 0 ? result.get(result.size() - 1) : null,
                            (items) -> collectItems(result, items));
                } catch (final UnknownItemException e) {
                    // Stops at the first unsupported item type. Items, progress entries and photo
                    // indices recorded so far remain in the instance state.
                    return Flowable.error(e);
                }
            }

            // if capture has started or stopped, initialize or stop the intermediate capture state
            handleCapture(cidmItem, lastPosition);

            // record the last item if it takes a photo
            recordPhotoIndex(result);

            index++;
        }

        // Append a final entry to the progress table.
        waypointLut.append(itemCounter);

        return Flowable.fromIterable(result);

    }

    /**
     * Returns the attitude of the first waypoint anywhere in the mission, even one that comes
     * after the takeoff. With no waypoint it throws a RuntimeException, which escapes convert
     * instead of becoming a Flowable error.
     */
    private Attitude findTakeoffAttitude(final List<com.synetec.datastructs.mission.MissionItem> missionItems,
            final int currentIndex){
        // Take the heading of the first Cidm waypoint!
        for (com.synetec.datastructs.mission.MissionItem missionItem : missionItems){
            if(missionItem.getType()== MissionItemType.MISSION_ITEM_WAYPOINT){
                return ((WaypointMissionItem)missionItem).getAttitude();
            }
        }
        throw new RuntimeException("No attitude found for take off");
    }

    /**
     * Adds the index of the last converted item when that item takes a photo. The contains check
     * stops an index already added by collectItems or appendItems from being recorded twice.
     */
    private void recordPhotoIndex(final List<MissionItem> sdkItems) {
        if (sdkItems.size() > 0) {
            final int lastIndex = sdkItems.size() - 1;
            final boolean lastItemIsTakePhoto =
                    sdkItems.get(lastIndex).getCameraAction() == CameraAction.TAKE_PHOTO;
            if (lastItemIsTakePhoto && !photoIndices.contains(lastIndex)) {
                photoIndices.add(lastIndex);
            }
        }
    }

    /**
     * Returns the live table rather than a copy, so it reflects every convert call made on this
     * instance.
     */
    public WaypointLut getProgress() {
        return waypointLut;
    }

    /**
     * Returns the live list rather than a copy; callers see later additions and can change it.
     */
    public List<Integer> getPhotoIndices() {
        return photoIndices;
    }

    /**
     * Casts to WaypointMissionItem, so it must only receive waypoint items, as both call sites in
     * convert do.
     */
    private void updateLastPosition(final com.synetec.datastructs.mission.MissionItem cidmItem) {
        this.lastPosition = ((WaypointMissionItem) cidmItem).getPosition();
    }

    /**
     * Builds a positioned item whose relative altitude is the position altitude cast to float.
     * Fly-through starts as true, and callers may override it afterwards.
     */
    private static MissionItem toSdkItem(final Position position) {
        final MissionItem item = new MissionItem();
        item.setRelativeAltitude((float) position.getAltitude());
        item.setPosition(position.getLatitude(), position.getLongitude());
        item.setFlyThrough(true);
        return item;
    }

    /**
     * Produces two items in order: one carrying only a speed of 10.0, then a hover item at the
     * home latitude and longitude at launchAltitude, with gimbal pitch 0 and fly-through off.
     */
    private static Observable<MissionItem> returnToLaunchItems(final double launchAltitude,
            final Position homePosition) {
        final MissionItem rtl = new MissionItem();
        rtl.setSpeed(10.0F);

        final MissionItem hover = toSdkItem(new Position(homePosition.getLatitude(),
                homePosition.getLongitude(), launchAltitude));
        setGimbalPitch(0, hover);

        return Observable.just(rtl, hover);
    }

    // TODO change waypoint to generic spec mission item with interface method to convert to SDK MissionItem.
    private static MissionItem toSdkWaypointItem(final WaypointMissionItem cidmItem){

        // A BEGIN_CAPTURE property makes the waypoint itself take a photo, which gives the first
        // photo of a capture run.
        final MissionItem item = toSdkItem(cidmItem.getPosition());
        if (cidmItem.getProperties().contains(
                com.synetec.datastructs.mission.MissionItem.PropertyFlag.BEGIN_CAPTURE)) {
            item.setCameraAction(CameraAction.TAKE_PHOTO);
        }
        return item;
    }

    /**
     * Wraps a single item holding only the speed, cast to float, with fly-through off.
     */
    private static Observable<MissionItem> speedItems(final SpeedMissionItem cidmItem){
        final MissionItem item = new MissionItem();
        item.setSpeed((float) cidmItem.getSpeed());
        item.setFlyThrough(false);
        return Observable.just(item);
    }

    /**
     * Returns a single item holding the converted pitch; dispatchItem decides whether it stands
     * alone or merges into the previous item.
     */
    private static Observable<MissionItem> gimbalPitchItems(final GimbalPitchMissionItem cidmItem) {
        final MissionItem item = new MissionItem();
        setGimbalPitch(cidmItem.getGimbalPitch(), item);
        final MissionItem hoverItem = new MissionItem();
        return Observable.just(item);
    }

    /**
     * Negates the pitch and sets yaw to 0, so a pitch of 45 becomes -45; it also turns fly-through
     * off.
     */
    private static void setGimbalPitch(final double spherePitch, final MissionItem item) {
        // TODO, the SDK has -90 degrees as the down looking position. Thus, update this accordingly
        item.setGimbalPitchAndYaw((float)-spherePitch, 0);
        item.setFlyThrough(false);
    }

    /**
     * Callback through which dispatchItem hands over converted items without knowing which list
     * receives them.
     */
    private interface ItemEmitter {
        void emit(Observable<MissionItem> items);
    }

    private void dispatchItem(final com.synetec.datastructs.mission.MissionItem cidmItem, final MissionItem lastSdkItem,
                              final ItemEmitter emitter)
            throws UnknownItemException
    {
        switch (cidmItem.getType()) {

            case MISSION_ITEM_RETURN_TO_LAUNCH:
                // The hover altitude comes from lastPosition, that is, the altitude of the last
                // waypoint or takeoff.
                emitter.emit(returnToLaunchItems(lastPosition.getAltitude(), homePosition));
                break;

            case MISSION_ITEM_SPEED:
                emitter.emit(speedItems((SpeedMissionItem) cidmItem));
                break;

            case MISSION_ITEM_GIMBAL_PITCH:
                // Subscribing to Observable.just runs the callback at once, so the merge is done
                // before dispatchItem returns. Merging overwrites the previous item's pitch and
                // yaw, with yaw 0, and adds no item and no progress entry.
                gimbalPitchItems((GimbalPitchMissionItem) cidmItem).subscribe((sdkItem) -> {
                    if (lastSdkItem != null) {
                        // the gimbal setting is merged into the previous item.
                        // TODO, give insight in dev gateway or emit disabled items
                        lastSdkItem.setGimbalPitchAndYaw(
                                sdkItem.getGimbalPitchDeg(), sdkItem.getGimbalYawDeg());
                    } else {
                        // this only happens when the gimbal pitch item is the first item.
                        emitter.emit(Observable.just(sdkItem));
                    }
                });
                break;

            default:
                // Waypoint and takeoff items are handled in convert's own branches and never reach
                // here; any other type ends the conversion.
                throw new UnknownItemException(cidmItem.getType());
        }
    }

    /**
     * The position argument has already been updated when the item is a waypoint, so capture
     * starts at that waypoint. A BEGIN_CAPTURE with an interval of 0 or less falls through to the
     * END_CAPTURE check.
     */
    private void handleCapture(final com.synetec.datastructs.mission.MissionItem cidmItem, final Position lastPosition) {
        if (cidmItem.getProperties().contains(
                com.synetec.datastructs.mission.MissionItem.PropertyFlag.BEGIN_CAPTURE) &&
                captureInterval > 0) {
            capturing = true;
            captureController.startCapture(lastPosition, captureInterval);
        } else if (cidmItem.getProperties().contains(
                com.synetec.datastructs.mission.MissionItem.PropertyFlag.END_CAPTURE)) {
            this.capturing = false;
            captureController.stopCapture();
        }
    }

    /**
     * Subscribes synchronously. Each item's photo index is the list size just before it is added,
     * which is its own index, and each item gets one progress entry holding the current
     * itemCounter.
     */
    private void collectItems(final List<MissionItem> list, final Observable<MissionItem> items) {
        items.subscribe((item) -> {
            // Try to find the photo items for later end detection
            if (CameraAction.TAKE_PHOTO == item.getCameraAction()) {
                photoIndices.add(list.size());
            }
            list.add(item);
            waypointLut.add(this.itemCounter);
        });
    }

    private void addItem(final List<MissionItem> list, final MissionItem item) {
        collectItems(list, Observable.just(item));
        // Incremented after the entry is written, so the first waypoint or takeoff gets 0 and the
        // next gets 1. Items emitted between them share the number of the following waypoint.
        itemCounter++;
    }

    private void appendItems(final List<MissionItem> list, final List<MissionItem> appendList) {

        // all appended items are photo items
        final List<Integer> appendedIndices = Observable.range(list.size(), appendList.size())
                .toList().blockingGet();
        // Example: with 4 items already in the list and 3 appended, indices 4, 5 and 6 are
        // recorded.
        photoIndices.addAll(appendedIndices);
        list.addAll(appendList);
        // Every appended item gets the current itemCounter, which is the number of the waypoint
        // they precede, because addItem for that waypoint runs right after.
        waypointLut.addCopies(appendList.size(), itemCounter);
    }

}
