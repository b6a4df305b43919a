/*
 * Uncaught-exception handler that separates three ZMQ socket failures from all other errors. To
 * match, an error must be a ZError.IOException whose top stack frame is in a zmq class and whose
 * text names an EPIPE on send, a broken pipe or a channel closed by interrupt. A match is logged
 * and passed to the callback, or kills the process when there is no callback. Anything else goes
 * to the handler that was the default when this one was built.
 */
package com.synetec.libplugins.plugin.utils;

import android.os.Process;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import zmq.ZError;

/**
 * Handles uncaught exceptions on zmq-java library
 *
 */
public class ZmqExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final Logger logger = LoggerFactory.getLogger(ZmqExceptionHandler.class);

    private final Thread.UncaughtExceptionHandler defaultHandler;

    private final ErrorCallback errorCallback;

    public interface ErrorCallback {

        void onError(Throwable ex);
    }

    public ZmqExceptionHandler(ErrorCallback errorCallback) {
        // The default handler as of construction; a handler installed as the default later is not
        // seen here.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        this.errorCallback = errorCallback;
    }

    // Without a callback, a caught ZMQ error kills the process.
    public ZmqExceptionHandler() {
        this(null);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (isBrokenSocketSend(throwable) || isInterruptedChannel(throwable)
                || isBrokenPipe(throwable)) {
            reportZmqError(throwable);
        } else {
            delegateUncaught(thread, throwable);
        }
    }

    private void reportZmqError(Throwable ex) {
        // Reads the top stack frame, as the three checks do, so this path relies on the throwable
        // having a non-empty stack trace.
        logger.debug("Catching ZMQ Exception in " + ex.getStackTrace()[0].toString());
        ex.printStackTrace();

        if (errorCallback != null) {
            errorCallback.onError(ex);
        } else {
            Process.killProcess(Process.myPid());
        }
    }

    /**
     * Delegate to the default exception handler if one exists.
     * Exit the process if none exists.
     */
    private void delegateUncaught(Thread thread, Throwable ex) {

        if (defaultHandler == null) {
            // Exits with status 2 when no earlier default handler existed; otherwise the exception
            // goes on to that handler.
            System.exit(2);
        }
        defaultHandler.uncaughtException(thread, ex);
    }

    private boolean isBrokenSocketSend(Throwable ex) {
        return ex instanceof ZError.IOException
                && ex.getStackTrace()[0].toString().contains("zmq.")
                && ex.toString().contains("java.net.SocketException: sendto failed: EPIPE");
    }

    private boolean isBrokenPipe(Throwable ex) {
        return ex instanceof ZError.IOException
                && ex.getStackTrace()[0].toString().contains("zmq.")
                && ex.toString().contains("java.io.IOException: Broken pipe");
    }

    private boolean isInterruptedChannel(Throwable ex) {
        return ex instanceof ZError.IOException
                && ex.getStackTrace()[0].toString().contains("zmq.")
                && ex.toString().contains("zmq.ZError$IOException: java.nio.channels.ClosedByInterruptException");
    }
}
