// Stand-in for the drone maker's SDK: the drone is a device that is not rebuilt here.
// Camera answers each call at once through the given listener with the result ID held in
// answerWith (SUCCESS unless a run or test sets another). It keeps what it is sent (mode,
// photoFormat, photoRequests) and the listeners it is given (resultListener, captureInfoListener)
// in public static fields; asyncTakePhoto makes no capture info: a run or test plays it through
// captureInfoListener. getStatus hands over the Status held in `status`.
//
// Media: the camera's card is the folder named by the Java system property "yuneec.media.dir"
// (e.g. -Dyuneec.media.dir=/tmp/card). getMediaInfosAsync lists the regular files of that folder,
// sorted by name; each MediaInfo.path is the file's absolute path (the app takes the parent of a
// path as the mission folder). getMediaAsync(localPath, remoteName, listener) copies the file of
// that folder named by the last segment of remoteName to localPath. No folder set, no such folder
// or file, or a failed copy answers ERROR. While holdDownloads is set, getMediaAsync only reports
// IN_PROGRESS and keeps its listener in mediaListener: the download stays open until a run or test
// answers through it.
package com.yuneec.sdk;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class Camera {

    /** The system property naming the folder that stands for the camera's card. */
    public static final String MEDIA_DIR_PROPERTY = "yuneec.media.dir";

    /** Result ID every call answers with; a run or test may set another. */
    public static volatile Result.ResultID answerWith = Result.ResultID.SUCCESS;

    /** Handed over by getStatus; all false/zero until a run or test sets it. */
    public static volatile Status status = new Status();

    /** The mode last given to setMode (null until then). */
    public static volatile Mode mode;

    /** The format last given to setPhotoFormat (null until then). */
    public static volatile PhotoFormat photoFormat;

    /** How many times asyncTakePhoto has been called. */
    public static volatile int photoRequests;

    /** The listener last given to setResultListener; asyncTakePhoto answers through it. */
    public static volatile ResultListener resultListener;

    /** The listener last given to setCaptureInfoListener; call it to play a capture. */
    public static volatile CaptureInfoListener captureInfoListener;

    /** When set, downloads stay in progress; a run or test ends them through mediaListener. */
    public static volatile boolean holdDownloads;

    /** The listener of the last download held by holdDownloads (null until then). */
    public static volatile MediaListener mediaListener;

    private Camera() {
    }

    public static void setResultListener(ResultListener listener) {
        resultListener = listener;
    }

    public static void setCaptureInfoListener(CaptureInfoListener listener) {
        captureInfoListener = listener;
    }

    public static void setMode(Mode newMode, ModeListener listener) {
        mode = newMode;
        listener.callback(answer(), newMode);
    }

    public static void setPhotoFormat(PhotoFormat format, PhotoFormatListener listener) {
        photoFormat = format;
        listener.callback(answer(), format);
    }

    public static void getStatus(StatusListener listener) {
        listener.callback(answer(), status);
    }

    public static synchronized void asyncTakePhoto() {
        photoRequests++;
        ResultListener listener = resultListener;
        if (listener != null) {
            listener.resultCallback(answer());
        }
    }

    public static void getMediaInfosAsync(MediaInfosListener listener) {
        if (answerWith != Result.ResultID.SUCCESS) {
            listener.callback(answer(), Collections.<MediaInfo>emptyList());
            return;
        }
        File dir = mediaDir();
        File[] files = dir == null ? null : dir.listFiles(File::isFile);
        if (files == null) {
            listener.callback(error("no media folder: set -D" + MEDIA_DIR_PROPERTY
                    + " to an existing folder"), Collections.<MediaInfo>emptyList());
            return;
        }
        Arrays.sort(files);
        List<MediaInfo> infos = new ArrayList<>();
        for (File file : files) {
            MediaInfo info = new MediaInfo();
            info.path = file.getAbsolutePath();
            infos.add(info);
        }
        listener.callback(answer(), infos);
    }

    /** Reports IN_PROGRESS (0) before copying, then SUCCESS (100) or ERROR (0). */
    public static void getMediaAsync(String localPath, String remoteName, MediaListener listener) {
        if (answerWith != Result.ResultID.SUCCESS) {
            listener.callback(answer(), 0);
            return;
        }
        File dir = mediaDir();
        if (dir == null) {
            listener.callback(error("no media folder: set -D" + MEDIA_DIR_PROPERTY), 0);
            return;
        }
        File source = new File(dir, new File(remoteName).getName());
        if (!source.isFile()) {
            listener.callback(error("no such file: " + source), 0);
            return;
        }
        listener.callback(result(Result.ResultID.IN_PROGRESS, "IN_PROGRESS"), 0);
        if (holdDownloads) {
            mediaListener = listener;
            return;
        }
        try {
            Files.copy(source.toPath(), new File(localPath).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            listener.callback(error("copy failed: " + e), 0);
            return;
        }
        listener.callback(answer(), 100);
    }

    private static File mediaDir() {
        String dir = System.getProperty(MEDIA_DIR_PROPERTY);
        return dir == null || dir.isEmpty() ? null : new File(dir);
    }

    private static Result answer() {
        return result(answerWith, answerWith.name());
    }

    private static Result error(String message) {
        return result(Result.ResultID.ERROR, message);
    }

    private static Result result(Result.ResultID id, String message) {
        Result result = new Result();
        result.resultID = id;
        result.resultStr = message;
        return result;
    }

    public interface ResultListener {
        void resultCallback(Result result);
    }

    public interface CaptureInfoListener {
        void callback(CaptureInfo captureInfo);
    }

    public interface ModeListener {
        void callback(Result result, Mode mode);
    }

    public interface PhotoFormatListener {
        void callback(Result result, PhotoFormat photoFormat);
    }

    public interface StatusListener {
        void callback(Result result, Status status);
    }

    public interface MediaInfosListener {
        void callback(Result result, List<MediaInfo> mediaInfos);
    }

    public interface MediaListener {
        void callback(Result result, int progress);
    }

    public enum Mode {
        PHOTO_SURVEY
    }

    public enum PhotoFormat {
        JPG
    }

    public static class Result {
        public ResultID resultID;
        public String resultStr;

        public Result() {
        }

        public enum ResultID {
            SUCCESS,
            IN_PROGRESS,
            /** Generic failure, for a run or test to answer with. */
            ERROR
        }
    }

    public static class CaptureInfo {
        public boolean success;
        public String fileUrl;
        public long timeUtc;
        public Quaternion quaternion = new Quaternion();
        public Position position = new Position();

        public CaptureInfo() {
        }

        public static class Quaternion {
            public float w;
            public float x;
            public float y;
            public float z;

            public Quaternion() {
            }
        }

        public static class Position {
            public double latitudeDeg;
            public double longitudeDeg;
            public float relativeAltitudeM;
            public float absoluteAltitudeM;

            public Position() {
            }
        }
    }

    public static class Status {
        public boolean storageOk;
        public boolean videoOn;
        public boolean photoIntervalOn;
        public float usedStorageMib;
        public float availableStorageMib;
        public float totalStorageMib;

        public Status() {
        }
    }

    public static class MediaInfo {
        /** The file's path on the card; null in a MediaInfo nobody filled. */
        public String path;

        public MediaInfo() {
        }
    }
}
