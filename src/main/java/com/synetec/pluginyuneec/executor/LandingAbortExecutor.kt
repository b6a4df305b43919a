/*
 * Handles the landing abort command. If the tracked flying state is GOING_TO_LAND or LANDING, it
 * subscribes to the mission controller's pause and returns without waiting. In any other state it
 * only logs.
 */
package com.synetec.pluginyuneec.executor

import com.synetec.datastructs.states.FlyingStateType
import com.synetec.libplugins.plugin.DroneStateTracker
import com.synetec.libplugins.plugin.command.commands.ChannelCommand
import com.synetec.pluginyuneec.control.MissionController
import org.slf4j.LoggerFactory

internal class LandingAbortExecutor(
        private val droneStateSender: DroneStateTracker,
        private val rxMission: MissionController
) : ChannelCommand() {

  public override fun execute() {
    log.debug("Landing abort executor triggered.")

    if (isLanding(droneStateSender)) {
      rxMission.pauseMission()
              .subscribe(LandingAbortAction, LandingAbortErrorHandler)
    } else {
      log.debug("Not in RTL - will do nothing.")
    }
  }

  private fun isLanding(droneState: DroneStateTracker): Boolean {
    // Identity comparison works here because enum constants are singletons, so === gives the same
    // result as ==.
    return droneState.flyingStateType === FlyingStateType.GOING_TO_LAND
            || droneState.flyingStateType === FlyingStateType.LANDING
  }

  companion object {
    val log = LoggerFactory.getLogger(LandingAbortExecutor::class.java)
  }
}
