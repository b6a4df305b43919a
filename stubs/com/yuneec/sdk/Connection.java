// Stand-in for the drone maker's SDK: the drone is a device that is not rebuilt here.
// Connection keeps every listener it is given in `listeners`, so a run or test can play the
// drone's discovery and timeout; addConnection answers with the result ID held in answerWith.
// `connected` tells whether the app holds a link (addConnection succeeded, no removeConnection since).
package com.yuneec.sdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Connection {

    /** Result ID addConnection answers with; a run or test may set another. */
    public static volatile Result.ResultID answerWith = Result.ResultID.SUCCESS;

    /** Whether the app holds a link: set by a successful addConnection, cleared by removeConnection. */
    public static volatile boolean connected;

    /** Every listener given to addListener, in order; call them to play discovery or timeout. */
    public static final List<Listener> listeners = new CopyOnWriteArrayList<>();

    private Connection() {
    }

    public static Result addConnection() {
        Result result = new Result();
        result.resultID = answerWith;
        result.resultStr = answerWith.name();
        connected = answerWith == Result.ResultID.SUCCESS;
        return result;
    }

    public static void removeConnection() {
        connected = false;
    }

    public static void addListener(Listener listener) {
        listeners.add(listener);
    }

    public interface Listener {
        void onDiscoverCallback();

        void onTimeoutCallback();
    }

    public static class Result {
        public ResultID resultID;
        public String resultStr;

        public Result() {
        }

        public enum ResultID {
            SUCCESS,
            /** Generic failure, for a run or test to answer with. */
            ERROR
        }
    }
}
