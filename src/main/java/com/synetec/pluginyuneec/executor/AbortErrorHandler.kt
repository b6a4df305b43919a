/*
 * Error callback for the abort pause; it only logs through AbortExecutor's logger.
 */
package com.synetec.pluginyuneec.executor

import io.reactivex.functions.Consumer

internal object AbortErrorHandler : Consumer<Throwable> {
  @Throws(Exception::class)
  override fun accept(throwable: Throwable) {
    AbortExecutor.log.error("Error in rx sub", throwable)
  }
}
