/*
 * Checks what ZmqExceptionHandler does with uncaught errors. It gives its consumer the ZeroMQ I/O
 * errors raised in zmq code whose cause is a broken pipe, EPIPE or a channel closed by interrupt.
 * It passes the other cases tested here on to the default handler. The default handler is swapped
 * for a recording one and restored in finally.
 */
package com.synetec.libplugins.plugin.utils;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.net.SocketException;
import java.nio.channels.ClosedByInterruptException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zmq.ZError;

@RunWith(RobolectricTestRunner.class)
public class ZmqExceptionHandlerTest {

    @Test
    public void swallowsZmqPipeErrorsAndPassesOnTheRest() {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> passedOn = new ArrayList<>();
        List<Throwable> swallowed = new ArrayList<>();
        // This is set before the guard is built and used, so the errors it passes on land in
        // passedOn.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
        try {
            ZmqExceptionHandler guard = new ZmqExceptionHandler(swallowed::add);
            Throwable brokenPipe = inZmq(new IOException("Broken pipe"));
            Throwable epipe = inZmq(new SocketException("sendto failed: EPIPE"));
            Throwable interrupted = inZmq(new ClosedByInterruptException());
            // Three errors must be passed on: a ZeroMQ error from zmq code with another cause, the
            // same error type and cause without a zmq frame, and an application error with the
            // same message.
            Throwable otherZmqError = inZmq(new IOException("Connection reset"));
            Throwable outsideZmq = new ZError.IOException(new IOException("Broken pipe"));
            Throwable appError = new IllegalStateException("Broken pipe");
            for (Throwable e : Arrays.asList(brokenPipe, epipe, interrupted, otherZmqError, outsideZmq, appError))
                guard.uncaughtException(Thread.currentThread(), e);

            assertEquals(Arrays.asList(brokenPipe, epipe, interrupted), swallowed);
            assertEquals(Arrays.asList(otherZmqError, outsideZmq, appError), passedOn);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    /** An error as ZeroMQ's socket code throws it. */
    private static Throwable inZmq(IOException cause) {
        Throwable e = new ZError.IOException(cause);
        // A single stack frame in zmq.StreamEngine makes the error appear thrown from ZeroMQ's
        // code; the handler checks this origin as well as the cause.
        e.setStackTrace(new StackTraceElement[] {new StackTraceElement("zmq.StreamEngine", "write", "StreamEngine.java", 1)});
        return e;
    }
}
