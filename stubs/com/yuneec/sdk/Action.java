// Stand-in for the drone maker's SDK: the drone is a device that is not rebuilt here.
// Action answers each command at once through the given listener, with the result ID held in
// answerWith (SUCCESS unless a run or test sets another); armCalls and returnToLaunchCalls count
// the arm and return-to-launch asks, so a run or test can check the app asked the drone.
package com.yuneec.sdk;

public final class Action {

    /** Result ID every call answers with; a run or test may set another. */
    public static volatile Result.ResultID answerWith = Result.ResultID.SUCCESS;

    /** How many times the app asked the drone to arm. */
    public static volatile int armCalls;

    /** How many times the app asked the drone to return to launch. */
    public static volatile int returnToLaunchCalls;

    private Action() {
    }

    public static void armAsync(ResultListener listener) {
        armCalls++;
        listener.onResultCallback(answer());
    }

    public static void returnToLaunchAsync(ResultListener listener) {
        returnToLaunchCalls++;
        listener.onResultCallback(answer());
    }

    private static Result answer() {
        Result result = new Result();
        result.resultID = answerWith;
        result.resultStr = answerWith.name();
        return result;
    }

    public interface ResultListener {
        void onResultCallback(Result result);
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
