/*
 * Empty completion callback for the abort pause; success needs no handling.
 */
package com.synetec.pluginyuneec.executor

import io.reactivex.functions.Action

internal object AbortAction : Action {
  @Throws(Exception::class)
  override fun run() {
  }
}
