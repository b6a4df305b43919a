// Stand-in for the drone maker's SDK: the drone is a device that is not rebuilt here.
// YuneecSt16 (the remote controller) keeps the button and switch listeners it is given, so a run
// or test can play the controller. Every async call answers at once through its listener with
// the result ID held in answerWith; getM4VersionAsync hands over the version held in m4Version.
package com.yuneec.sdk;

public final class YuneecSt16 {

    /** Result ID every async call answers with; a run or test may set another. */
    public static volatile Result.ResultID answerWith = Result.ResultID.SUCCESS;

    /** Handed over by getM4VersionAsync; starts at 0.0.0 until a run or test sets it. */
    public static volatile M4Version m4Version = new M4Version();

    /** The listener last given to setButtonStateListener (may be null). */
    public static volatile ButtonStateListener buttonStateListener;

    /** The listener last given to setSwitchStateListener (may be null). */
    public static volatile SwitchStateListener switchStateListener;

    private YuneecSt16() {
    }

    public static void checkPairedAsync(ResultListener listener) {
        listener.onResultCallback(answer());
    }

    public static void pairAsync(ResultListener listener) {
        listener.onResultCallback(answer());
    }

    public static void getM4VersionAsync(M4VersionListener listener) {
        listener.onM4VersionCallback(answer(), m4Version);
    }

    public static void setButtonStateListener(ButtonStateListener listener) {
        buttonStateListener = listener;
    }

    public static void setSwitchStateListener(SwitchStateListener listener) {
        switchStateListener = listener;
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

    public interface M4VersionListener {
        void onM4VersionCallback(Result result, M4Version m4Version);
    }

    public interface ButtonStateListener {
        void onButtonStateCallback(ButtonId buttonId, ButtonState buttonState);
    }

    public interface SwitchStateListener {
        void onSwitchStateCallback(SwitchId switchId, SwitchState switchState);
    }

    // The app only passes these four through; it names none of their values.
    public enum ButtonId {
    }

    public enum ButtonState {
    }

    public enum SwitchId {
    }

    public enum SwitchState {
    }

    public static class M4Version {
        public int major;
        public int minor;
        public int patch;

        public M4Version() {
        }
    }

    public static class Result {
        public ResultID resultID;
        public String resultStr;

        public Result() {
        }

        public enum ResultID {
            SUCCESS,
            ALREADY_PAIRED,
            BUSY,
            /** Generic failure, for a run or test to answer with. */
            ERROR
        }
    }
}
