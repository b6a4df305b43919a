/*
 * Decides whether the camera's storage can hold the photos a mission is expected to take, and
 * reports the result as a take-off item. The required space is the waypoint path length divided by
 * the mission's trigger interval, times a fixed size per photo, and it is recomputed whenever the
 * mission changes. start first re-evaluates the last known camera status. It then polls the camera
 * every two seconds for up to a minute and fires a pass, fail or unknown trigger for each distinct
 * status. getTakeOffItem turns the current state and last status into display text, and stop ends
 * polling but keeps the last status.
 */
package com.synetec.pluginyuneec.takeoff

import android.content.Context
import android.content.res.Resources
import com.synetec.coreutils.GeoMath
import com.synetec.datastructs.Position
import com.synetec.datastructs.mission.Mission
import com.synetec.datastructs.mission.MissionItem
import com.synetec.datastructs.mission.MissionItemType
import com.synetec.datastructs.mission.WaypointMissionItem
import com.synetec.datastructs.takeoffItem.TakeOffItem
import com.synetec.datastructs.takeoffItem.TakeOffItemState
import com.synetec.pluginyuneec.R
import com.synetec.pluginyuneec.control.CameraController
import com.synetec.pluginyuneec.exception.MediaException
import com.yuneec.sdk.Camera
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.Flowable
import io.reactivex.Observable
import org.slf4j.LoggerFactory
import java.util.concurrent.TimeUnit

/**
 * Item that emits a [STATE_SUCCEEDED] output if the camera storage has enough space for the given
 * mission.
 */
class CameraStorageItem(private val appContext: Context,
                        private val cameraService: CameraController?,
                        private var mission: Mission?) : TakeOffItemBase(false) {

    companion object {
        private const val ITEM_ID = "YUNEEC-CameraStorage"

        /** Estimated media size per photo in MiB. */
        private const val MIB_PER_PHOTO = 18.0

        /** Number of photos assumed while no mission is known. */
        private const val DEFAULT_PHOTO_COUNT = 50.0

        /** The interval between two consecutive camera status poll requests. */
        private const val POLL_INTERVAL_MS = 2000L

        /** Time limit for the camera status polling. */
        private const val QUERY_TIMEOUT_MS = 60000L

        private val LOG = LoggerFactory.getLogger(CameraStorageItem::class.java)
    }

    /** The required storage for the current mission */
    private var requiredStorageMib = 0.0
    /**
     * Last status passed to evaluateStatus, including failedStatus after a query error; read by
     * getTakeOffItem and re-evaluated by the next start.
     */
    private var lastStatus: Camera.Status? = null

    /**
     * Handle of the poll chain built by pollStatus; stop disposes it.
     */
    private var subscription: Disposable? = null

    /**
     * Fallback status with storageOk false, returned by the lambda in pollStatus's status chain,
     * so evaluateStatus always fires ITEM_FAILS for it.
     */
    private val failedStatus = Camera.Status().apply { storageOk = false }

    init {
        // Sets the requirement before any status arrives, so the first evaluateStatus compares
        // against a real figure; with a null mission this is 50 × 18 = 900 MiB.
        updateRequiredStorage()
    }

    override fun getTakeOffItem(): TakeOffItem {
        val resources = appContext.resources

        return when (state) {
            TakeOffItemState.STATE_SUCCEEDED -> createSuccessItem(resources)
            TakeOffItemState.STATE_WARNING -> createStatusItem(lastStatus, resources)
            TakeOffItemState.STATE_FAILED -> createStatusItem(lastStatus, resources)
            TakeOffItemState.STATE_UNKNOWN -> createUnknownItem(resources)
            else -> createUnknownItem(resources)
        }
    }

    /**
     * Changes the mission.
     *
     * @param mission the mission of interest.
     */
    fun setMission(mission: Mission) {
        this.mission = mission
        // evaluateStatus only reads the cached requiredStorageMib, so the new figure takes effect
        // at the next status evaluation, not immediately.
        updateRequiredStorage()
    }

    override fun start() {
        // Evaluate the last known status right away
        evaluateStatus(lastStatus)
        // Then update the result from the camera.
        pollStatus()
    }

    override fun stop() {
        LOG.debug("Stop camera storage takeoff item.")
        // Only cancels polling; lastStatus and the fired state are left unchanged.
        subscription?.dispose()
    }

    private fun pollStatus() {
        // An initial delay of 0 queries at once, then every 2000 ms; take by time ends the stream
        // after 60 s, about 30 queries, and no updates arrive until start runs again. Each query
        // error is logged and turned into failedStatus, so one failure does not end the interval.
        // distinctUntilChanged compares formatted strings, so only a status that differs in a
        // logged field reaches onStatus.
        subscription = Flowable.interval(0, POLL_INTERVAL_MS, TimeUnit.MILLISECONDS)
                .take(QUERY_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .flatMap { cameraService!!.status.toFlowable()
                        .doOnError(Consumer<Throwable> { this.handleStatusError(it) })
                        .onErrorReturn { failedStatus }
                }
                .distinctUntilChanged(Function<Camera.Status, String> { this.formatStatus(it) })
                .doOnNext(Consumer<Camera.Status> { this.logStatus(it) })
                .subscribe(Consumer<Camera.Status> { this.onStatus(it) }, Consumer<Throwable> { handleStorageError(it) })
    }

    private fun onStatus(status: Camera.Status) {
        evaluateStatus(status)
    }

    private fun evaluateStatus(status: Camera.Status?) {
        lastStatus = status
        if (status == null) {
            fire(Trigger.UNKNOWN)
        } else {
            LOG.debug("Expected storage required: {}, available: {}",
                    requiredStorageMib,
                    status.availableStorageMib)
            // The comparison is strict: with the default 900 MiB required, 900 available fails and
            // 901 passes, and storageOk false fails whatever the space.
            if (status.storageOk && status.availableStorageMib > requiredStorageMib) {
                fire(Trigger.ITEM_PASSES)
            } else {
                fire(Trigger.ITEM_FAILS)
            }
        }
    }

    private fun handleStatusError(e: Throwable) {
        // A MediaException carries an SDK result, so only its result string is logged, as a
        // warning; other errors are logged with their stack trace.
        if (e is MediaException) {
            LOG.warn("Failed to retrieve camera status: {}", e.result.resultStr)
        } else {
            LOG.error("Failed to retrieve camera status", e)
        }
        // This fires at once, and the same error then yields failedStatus downstream, which fires
        // ITEM_FAILS again unless distinctUntilChanged drops it as equal to the previous emission.
        fire(Trigger.ITEM_FAILS)
    }

    private fun handleStorageError(e: Throwable) {
        // Reached only when the chain itself errors, which ends the subscription, so polling stops
        // until the next start.
        LOG.error("Failed to retrieve camera storage!", e)
        fire(Trigger.ITEM_FAILS)
    }

    private fun logStatus(status: Camera.Status) {
        LOG.debug("Camera status: {}", formatStatus(status))
    }

    private fun formatStatus(status: Camera.Status): String {
        // Also the equality key for distinctUntilChanged in pollStatus, so a field left out here
        // would not cause re-evaluation when it changes.
        return "{videoOn: ${status.videoOn}" +
                ", photoIntervalOn: ${status.photoIntervalOn}" +
                ", storageOk: ${status.storageOk}, usedStorageMib: ${status.usedStorageMib}" +
                ", availableStorageMib: ${status.availableStorageMib}" +
                ", totalStorageMib: ${status.totalStorageMib}}"
    }

    private fun updateRequiredStorage() {
        // Example: a path length of 1000 and a triggerInterval of 10 give 100 photos and 18 × 100
        // = 1800 MiB.
        val numberOfPhotos = this.mission?.let { estimatePhotoCount(it) } ?: DEFAULT_PHOTO_COUNT
        requiredStorageMib = MIB_PER_PHOTO * numberOfPhotos
        LOG.debug("Expected number of photos: {}, expected storage requirements: {}",
                numberOfPhotos, requiredStorageMib)
    }

    private fun estimatePhotoCount(mission: Mission): Double {
        // Double division: a zero triggerInterval gives Infinity, or NaN for a zero path, and
        // either makes the comparison in evaluateStatus fail.
        return calculatePathLength(mission) / mission.triggerInterval
    }

    private fun calculatePathLength(mission: Mission): Double {
        // Scan without a seed emits the first pair (0, A) unchanged, then carries the running sum
        // with the latest position: A, B, C with AB 100 m and BC 50 m emit (0,A), (100,B),
        // (150,C), giving 150. No waypoints yield 0.0 through last, and a single waypoint yields
        // 0. blockingGet returns at once because the source is an in-memory list.
        val pathLength = Observable.fromIterable(mission.missionItems)
                .filter(WaypointFilter)
                .map(WaypointCaster)
                .map(PathPointMapper)
                .scan { previous, current ->
                    val previousPosition = previous.right
                    val currentPosition = current.right

                    val lengthSoFar = previous.left
                    org.apache.commons.lang3.tuple.ImmutablePair(lengthSoFar + distanceBetween(previousPosition, currentPosition), currentPosition)
                }
                .map(DistanceExtractor)
                .last(0.0)
                .blockingGet()

        LOG.debug("calculated path length: {}", pathLength)
        return pathLength
    }

    private fun distanceBetween(a: Position, b: Position) =
            GeoMath.distanceMeters(a.latitude, a.longitude, b.latitude, b.longitude)

    private fun createSuccessItem(resources: Resources): TakeOffItem {
        // The non-null assertion relies on ITEM_PASSES being fired only in evaluateStatus for a
        // non-null status, which stores it in lastStatus first.
        val text = resources.getString(R.string.drone_state_sdcard_succeeded,
                lastStatus!!.availableStorageMib.toInt())
        return TakeOffItem(ITEM_ID, state, text)
    }

    private fun createStatusItem(status: Camera.Status?, resources: Resources): TakeOffItem {
        return if (status == null) {
            val text = resources.getString(R.string.drone_state_sdcard_unknown)
            val help = resources.getString(R.string.sd_card_help)
            TakeOffItem(ITEM_ID, TakeOffItemState.STATE_UNKNOWN, text, help)
        } else if (status.storageOk && !status.hasNoStorage()) {
            val text = resources.getString(R.string.drone_state_sdcard_storage_failed,
                    status.availableStorageMib.toInt(),
                    requiredStorageMib.toInt())
            val help = resources.getString(R.string.sd_card_help)
            TakeOffItem(ITEM_ID, state, text, help)
        } else {
            val text = resources.getString(R.string.drone_state_sdcard_failed)
            val help = resources.getString(R.string.sd_card_help)
            TakeOffItem(ITEM_ID, state, text, help)
        }
    }

    /**
     * Exact float comparison, so only a total of exactly 0 counts as no storage.
     */
    private fun Camera.Status.hasNoStorage() = this.totalStorageMib == 0f

    private fun createUnknownItem(resources: Resources): TakeOffItem {
        val text = resources.getString(R.string.drone_state_sdcard_unknown)
        return TakeOffItem(ITEM_ID, state, text, null)
    }

    private object WaypointFilter : Predicate<MissionItem> {
        override fun test(item: MissionItem) = item.type == MissionItemType.MISSION_ITEM_WAYPOINT
    }

    private object WaypointCaster : Function<MissionItem, WaypointMissionItem> {
        /**
         * Relies on WaypointFilter running first; any other item type would throw
         * ClassCastException here.
         */
        override fun apply(item: MissionItem) = item as WaypointMissionItem
    }

    private object PathPointMapper : Function<WaypointMissionItem, org.apache.commons.lang3.tuple.ImmutablePair<Double, Position>> {
        /**
         * The 0.0 is replaced by scan for every pair except the first, whose distance stays 0.
         */
        override fun apply(item: WaypointMissionItem) = org.apache.commons.lang3.tuple.ImmutablePair(0.0, item.position)
    }

    private object DistanceExtractor : Function<org.apache.commons.lang3.tuple.ImmutablePair<Double, Position>, Double> {
        override fun apply(point: org.apache.commons.lang3.tuple.ImmutablePair<Double, Position>) = point.left
    }
}
