package com.synetec.pluginyuneec.exception;

import com.yuneec.sdk.Action;

/** A runtime exceptions for the Actions sent from the app.
 *
 */
public class ActionException extends RuntimeException {

    private final Action.Result result;

    /**
     * The message is the ResultID, a colon, then resultStr.
     */
    public ActionException(Action.Result result) {
        super(result.resultID + ": " + result.resultStr);
        this.result = result;
    }

}
