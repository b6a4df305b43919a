/*
 * Provides a base for take off checklist items that a subclass drives by firing triggers. Each
 * fire goes through a serialized relay that drops repeats, then into a stateless4j machine over
 * four states. Entering any state runs updateState, which maps the machine state to the reported
 * state and calls notifyListener. Subclasses can read state but cannot set it.
 */
package com.synetec.pluginyuneec.takeoff

import com.github.oxo42.stateless4j.delegates.Action
import com.github.oxo42.stateless4j.StateMachine
import com.github.oxo42.stateless4j.StateMachineConfig
import com.jakewharton.rxrelay2.PublishRelay
import com.synetec.datastructs.takeoffItem.TakeOffItemState
import com.synetec.datastructs.takeoffItem.TakeOffItemState.STATE_FAILED
import com.synetec.datastructs.takeoffItem.TakeOffItemState.STATE_IN_PROGRESS
import com.synetec.datastructs.takeoffItem.TakeOffItemState.STATE_SUCCEEDED
import com.synetec.datastructs.takeoffItem.TakeOffItemState.STATE_UNKNOWN
import com.synetec.datastructs.takeoffItem.TakeOffItemState.STATE_WARNING
import com.synetec.libplugins.plugin.takeoff.TakeOffItemPlugin
import com.synetec.pluginyuneec.takeoff.TakeOffItemBase.Trigger.IN_PROGRESS
import com.synetec.pluginyuneec.takeoff.TakeOffItemBase.Trigger.ITEM_FAILS
import com.synetec.pluginyuneec.takeoff.TakeOffItemBase.Trigger.ITEM_PASSES
import com.synetec.pluginyuneec.takeoff.TakeOffItemBase.Trigger.UNKNOWN
import io.reactivex.functions.Consumer
import org.slf4j.Logger
import org.slf4j.LoggerFactory

abstract class TakeOffItemBase(
    private val warnOnFailure: Boolean
) : TakeOffItemPlugin() {

  private val log: Logger = LoggerFactory.getLogger(javaClass)

  /**
   * Written only by updateState. It starts as STATE_UNKNOWN to match the machine's initial state,
   * and it can also be STATE_WARNING, a state the machine itself never enters.
   */
  protected var state = TakeOffItemState.STATE_UNKNOWN
    private set

  /**
   * State machine is used to determine the state of a take off item based on certain trigger
   * calls. Note that {@link TakeOffItemBase} doesn't decide state based on plugin status but
   * instead on the semantics of whatever subclass is implementing the take off item. In simple
   * terms; it's up to the implementor to decide to trigger state changes.
   */
  private var stateMachine: StateMachine<TakeOffItemState, Trigger>

  /**
   * Serialized so that fire calls from several threads reach stateMachine.fire one at a time.
   */
  private val triggerRelay = PublishRelay.create<Trigger>().toSerialized()

  enum class Trigger {
    UNKNOWN,
    IN_PROGRESS,
    ITEM_PASSES,
    ITEM_FAILS
  }

  init {
    // Every state handles all four triggers by permit or ignore, so stateless4j never meets an
    // unhandled trigger. SUCCEEDED and FAILED ignore IN_PROGRESS, so a finished item is left only
    // by UNKNOWN or by the opposite result.
    val stateMachineBuilder = StateMachineConfig<TakeOffItemState, Trigger>()
    stateMachineBuilder
        .configure(STATE_UNKNOWN)
        .ignore(UNKNOWN)
        .permit(IN_PROGRESS, STATE_IN_PROGRESS)
        .permit(ITEM_PASSES, STATE_SUCCEEDED)
        .permit(ITEM_FAILS, STATE_FAILED)
        .onEntry(object : Action {
          @Throws(Exception::class)
          override fun doIt() {
            updateState()
          }
        })
    stateMachineBuilder
        .configure(STATE_IN_PROGRESS)
        .permit(UNKNOWN, STATE_UNKNOWN)
        .ignore(IN_PROGRESS)
        .permit(ITEM_PASSES, STATE_SUCCEEDED)
        .permit(ITEM_FAILS, STATE_FAILED)
        .onEntry(object : Action {
          @Throws(Exception::class)
          override fun doIt() {
            updateState()
          }
        })
    stateMachineBuilder
        .configure(STATE_SUCCEEDED)
        .permit(UNKNOWN, STATE_UNKNOWN)
        .ignore(IN_PROGRESS)
        .ignore(ITEM_PASSES)
        .permit(ITEM_FAILS, STATE_FAILED)
        .onEntry(object : Action {
          @Throws(Exception::class)
          override fun doIt() {
            updateState()
          }
        })
    stateMachineBuilder
        .configure(STATE_FAILED)
        .permit(UNKNOWN, STATE_UNKNOWN)
        .ignore(IN_PROGRESS)
        .permit(ITEM_PASSES, STATE_SUCCEEDED)
        .ignore(ITEM_FAILS)
        .onEntry(object : Action {
          @Throws(Exception::class)
          override fun doIt() {
            updateState()
          }
        })
    stateMachine = StateMachine<TakeOffItemState, Trigger>(
        STATE_UNKNOWN,
        stateMachineBuilder)

    // handle trigger events
    triggerRelay.distinctUntilChanged()
        .subscribe(Consumer<Trigger> { stateMachine.fire(it) },
            Consumer<Throwable> { error ->
              log.error("Error processing triggers", error)
            })
  }

  /**
   * Gives subclasses their way to move the item. The trigger passes through the relay rather than
   * straight to the machine, so calls are serialized and repeats are dropped.
   */
  fun fire(triggerType: Trigger) {
    triggerRelay.accept(triggerType)
  }

  private fun updateState() {
    // With warnOnFailure false, ITEM_FAILS from IN_PROGRESS sets state to STATE_WARNING; with
    // warnOnFailure true, state becomes STATE_FAILED.
    val newState: TakeOffItemState
    // a failed item is reported as a warning unless warnOnFailure is set
    if (stateMachine.state === STATE_FAILED && !warnOnFailure) {
      newState = STATE_WARNING
    } else {
      newState = stateMachine.state
    }
    state = newState
    notifyListener()
  }
}
