/*
 * Handles the return home command by subscribing to the mission controller's return to launch
 * unless the tracked flying state is LANDED. The call returns without waiting for the result.
 */
package com.synetec.pluginyuneec.executor

import com.synetec.datastructs.states.FlyingStateType
import com.synetec.libplugins.plugin.DroneStateTracker
import com.synetec.libplugins.plugin.command.commands.ChannelCommand
import com.synetec.pluginyuneec.control.MissionController
import org.slf4j.LoggerFactory

internal class ReturnHomeExecutor(
        private val droneStateSender: DroneStateTracker,
        private val rxMission: MissionController
) : ChannelCommand() {

  public override fun execute() {
    log.debug("RTL executor triggered.")

    if (isFlying(droneStateSender.flyingStateType)) {
      rxMission.returnToLaunch()
              .subscribe(ReturnHomeAction, ReturnHomeErrorHandler)
    } else {
      log.debug("Drone is landed; doing nothing.")
    }
  }

  private fun isFlying(type: FlyingStateType?): Boolean {
    // Any value but LANDED counts as flying, including null, so an unknown state still sends
    // return to launch.
    return FlyingStateType.LANDED != type
  }

  companion object {

    val log = LoggerFactory.getLogger(ReturnHomeExecutor::class.java)
  }
}
