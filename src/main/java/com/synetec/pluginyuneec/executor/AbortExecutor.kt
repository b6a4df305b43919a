/*
 * Handles the abort command by reading the tracked waypoint mission state. When isInMission
 * accepts that state, it subscribes to the mission controller's pause with AbortAction and
 * AbortErrorHandler as callbacks. Otherwise it does nothing beyond a debug log line.
 */
package com.synetec.pluginyuneec.executor

import com.synetec.datastructs.mission.WaypointMissionState
import com.synetec.libplugins.plugin.DroneStateTracker
import com.synetec.libplugins.plugin.command.commands.ChannelCommand
import com.synetec.pluginyuneec.control.MissionController
import org.slf4j.LoggerFactory

internal class AbortExecutor(
  private val droneStateSender: DroneStateTracker,
  private val rxMission: MissionController
) : ChannelCommand() {
  public override fun execute() {
    log.debug("Abort executor triggered.")

    // The pause is only started here; execute returns without waiting, and errors reach only the
    // log.
    if (isInMission(droneStateSender.waypointMissionState)) {
      rxMission.pauseMission()
          .subscribe(AbortAction, AbortErrorHandler)
    } else {
      log.debug("Not in mission; will do nothing.")
    }
  }

  private fun isInMission(state: WaypointMissionState?): Boolean {
    return state?.lastWaypointIndex ?: -1 >= 0
  }

  companion object {

    /**
     * Shared with AbortErrorHandler, so its error lines carry this class's name.
     */
    val log = LoggerFactory.getLogger(AbortExecutor::class.java)
  }
}
