/*
 * Error callback for return to launch; it logs the failure through ReturnHomeExecutor's logger and
 * does nothing more.
 */
package com.synetec.pluginyuneec.executor

import io.reactivex.functions.Consumer

internal object ReturnHomeErrorHandler : Consumer<Throwable> {
  @Throws(Exception::class)
  override fun accept(throwable: Throwable) {
    ReturnHomeExecutor.log.error("Failed to execute return home", throwable)
  }
}
