/*
 * Empty completion callback for the landing abort pause; success needs no handling.
 */
package com.synetec.pluginyuneec.executor

import io.reactivex.functions.Action

internal object LandingAbortAction : Action {
  @Throws(Exception::class)
  override fun run() {
  }
}
