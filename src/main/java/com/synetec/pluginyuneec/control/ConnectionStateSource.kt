/*
 * Turns the SDK connection callbacks into a stream of connection states. A discover callback
 * pushes CONNECTED and a timeout pushes DISCONNECTED into a relay, and connectionStates exposes
 * that relay thinned by sampling. The listener is added during construction.
 */
package com.synetec.pluginyuneec.control

import com.jakewharton.rxrelay2.ReplayRelay
import com.synetec.datastructs.ConnectionState
import com.synetec.pluginyuneec.sdkadapter.ConnectionGateway
import com.yuneec.sdk.Connection
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Scheduler
import java.util.concurrent.TimeUnit

internal class ConnectionStateSource(
    private val connection: ConnectionGateway,
    private val scheduler: Scheduler
) {
  /**
   * Holds only the latest state, so a new subscriber gets it at once. It is serialized so that
   * accepts from different threads reach subscribers one at a time.
   */
  private val connectionStateRelay = ReplayRelay.createWithSize<ConnectionState>(1)
      .toSerialized()

  init {
    init()
  }

  /**
   * BUFFER keeps every state when downstream is slow. SAMPLE_PERIOD_MILLIS (250) is passed with the
   * injected scheduler.
   */
  fun connectionStates(): Flowable<ConnectionState> {
    return connectionStateRelay
        .toFlowable(BackpressureStrategy.BUFFER)
        .sample(SAMPLE_PERIOD_MILLIS, TimeUnit.MILLISECONDS, scheduler)
  }

  fun init() {
    registerListener()
  }

  private fun registerListener() {
    connection.addListener(object : Connection.Listener {
      override fun onDiscoverCallback() {
        connectionStateRelay.accept(ConnectionState(ConnectionState.State.CONNECTED))
      }

      override fun onTimeoutCallback() {
        connectionStateRelay.accept(ConnectionState(ConnectionState.State.DISCONNECTED))
      }
    })
  }

  companion object {

    private val SAMPLE_PERIOD_MILLIS = 250L
  }
}
