package com.synetec.pluginyuneec.exception;

import com.yuneec.sdk.Mission;

/** A runtime exceptions for the missions sent from the app.
 *
 */
public class MissionException extends RuntimeException {

    private final Mission.Result result;


    /**
     * Keeps the SDK result so callers can read its ResultID through getResult. The message is
     * resultID, a colon, then resultStr.
     */
    public MissionException(Mission.Result result) {
        super(result.resultID + ": " + result.resultStr);
        this.result = result;
    }

    public Mission.Result getResult() {
        return result;
    }
}
