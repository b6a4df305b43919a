package com.synetec.pluginyuneec.takeoff

import com.b.a.a.b.a
import com.b.a.a.c
import com.b.a.a.d
import com.c.a.b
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

/**
 * Subclasses report progress only by calling fire(); they can read state but never set it, and
 * listeners are told through updateState().
 */
abstract class TakeOffItemBase(
    private val warnOnFailure: Boolean
) : TakeOffItemPlugin() {

  private val log: Logger = LoggerFactory.getLogger(javaClass)

  /**
   * Starts as STATE_UNKNOWN, the same initial state given to the machine; only updateState()
   * assigns it.
   */
  protected var state = TakeOffItemState.STATE_UNKNOWN
    private set

  /**
   * State machine is used to determine the state of a take off item based on certain trigger
   * calls. Note that {@link TakeOffItemBase} doesn't decide state based on plugin status but
   * instead on the semantics of whatever subclass is implementing the take off item. In simple
   * terms; it's up to the implementor to decide to trigger state changes.
   */
  private var stateMachine: c<TakeOffItemState, Trigger>

  /**
   * fire() only hands triggers to this relay; the machine is driven from the relay's subscription
   * set up in init.
   */
  private val triggerRelay = b.a<Trigger>().toSerialized()

  enum class Trigger {
    UNKNOWN,
    IN_PROGRESS,
    ITEM_PASSES,
    ITEM_FAILS
  }

  init {
    // Every state below lists all four triggers and ends with the same callback into
    // updateState().
    val stateMachineBuilder = d<TakeOffItemState, Trigger>()
    stateMachineBuilder
        .c(STATE_UNKNOWN)
        .a(UNKNOWN)
        .a(IN_PROGRESS, STATE_IN_PROGRESS)
        .a(ITEM_PASSES, STATE_SUCCEEDED)
        .a(ITEM_FAILS, STATE_FAILED)
        .a(object : a {
          @Throws(Exception::class)
          override fun a() {
            updateState()
          }
        })
    stateMachineBuilder
        .c(STATE_IN_PROGRESS)
        .a(UNKNOWN, STATE_UNKNOWN)
        .a(IN_PROGRESS)
        .a(ITEM_PASSES, STATE_SUCCEEDED)
        .a(ITEM_FAILS, STATE_FAILED)
        .a(object : a {
          @Throws(Exception::class)
          override fun a() {
            updateState()
          }
        })
    // From STATE_SUCCEEDED only UNKNOWN and ITEM_FAILS name a target state.
    stateMachineBuilder
        .c(STATE_SUCCEEDED)
        .a(UNKNOWN, STATE_UNKNOWN)
        .a(IN_PROGRESS)
        .a(ITEM_PASSES)
        .a(ITEM_FAILS, STATE_FAILED)
        .a(object : a {
          @Throws(Exception::class)
          override fun a() {
            updateState()
          }
        })
    stateMachineBuilder
        .c(STATE_FAILED)
        .a(UNKNOWN, STATE_UNKNOWN)
        .a(IN_PROGRESS)
        .a(ITEM_PASSES, STATE_SUCCEEDED)
        .a(ITEM_FAILS)
        .a(object : a {
          @Throws(Exception::class)
          override fun a() {
            updateState()
          }
        })
    stateMachine = c<TakeOffItemState, Trigger>(
        STATE_UNKNOWN,
        stateMachineBuilder)

    // handle trigger events
    triggerRelay.e()
        .a(Consumer<Trigger> { stateMachine.a(it) },
            Consumer<Throwable> { error ->
              log.error("Error processing triggers", error)
            })
  }

  fun fire(triggerType: Trigger) {
    triggerRelay.accept(triggerType)
  }

  /**
   * Listeners are notified on every call, even when the state is unchanged. With warnOnFailure
   * false, a STATE_FAILED machine is stored as STATE_WARNING; true keeps STATE_FAILED.
   */
  private fun updateState() {
    val newState: TakeOffItemState
    // a failed item is reported as a warning unless warnOnFailure is set
    if (stateMachine.a() === STATE_FAILED && !warnOnFailure) {
      newState = STATE_WARNING
    } else {
      newState = stateMachine.a()
    }
    state = newState
    notifyListener()
  }
}
