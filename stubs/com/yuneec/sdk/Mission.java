// Stand-in for the drone maker's SDK: the drone is a device that is not rebuilt here.
// Mission keeps the items it is sent (sentItems) and the progress listener it is given
// (progressListener), so a run or test can read the upload and play the drone's progress;
// startMissionCalls and pauseMissionCalls count the start and pause asks.
// Every call answers at once through its listener with the result ID held in answerWith.
package com.yuneec.sdk;

import java.util.ArrayList;

public final class Mission {

    /** Result ID every call answers with; a run or test may set another. */
    public static volatile Result.ResultID answerWith = Result.ResultID.SUCCESS;

    /** A copy of the list last given to sendMissionAsync (null until then). */
    public static volatile ArrayList<MissionItem> sentItems;

    /** The listener last given to subscribeProgress; call it to play mission progress. */
    public static volatile ProgressListener progressListener;

    /** How many times the app asked the drone to start the mission. */
    public static volatile int startMissionCalls;

    /** How many times the app asked the drone to pause the mission. */
    public static volatile int pauseMissionCalls;

    private Mission() {
    }

    public static void sendMissionAsync(ArrayList<MissionItem> items, ResultListener listener) {
        sentItems = new ArrayList<>(items);
        listener.onResultCallback(answer());
    }

    public static void startMissionAsync(ResultListener listener) {
        startMissionCalls++;
        listener.onResultCallback(answer());
    }

    public static void pauseMissionAsync(ResultListener listener) {
        pauseMissionCalls++;
        listener.onResultCallback(answer());
    }

    public static void subscribeProgress(ProgressListener listener) {
        progressListener = listener;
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

    public interface ProgressListener {
        void onProgressCallback(int current, int total);
    }

    public static class Result {
        public ResultID resultID;
        public String resultStr;

        public Result() {
        }

        public enum ResultID {
            SUCCESS,
            TIMEOUT,
            /** Generic failure, for a run or test to answer with. */
            ERROR
        }
    }
}
