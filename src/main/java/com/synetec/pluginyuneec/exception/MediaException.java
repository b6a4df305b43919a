/*
 * Runtime error carrying a failed Camera.Result. The message is resultID, a colon and resultStr,
 * and getResult returns the Result itself.
 */
package com.synetec.pluginyuneec.exception;

import com.yuneec.sdk.Camera;

public class MediaException extends RuntimeException {

    private final Camera.Result result;

    public MediaException(Camera.Result result) {
        super(result.resultID + ": " + result.resultStr);
        this.result = result;
    }

    public Camera.Result getResult() {
        return result;
    }
}
