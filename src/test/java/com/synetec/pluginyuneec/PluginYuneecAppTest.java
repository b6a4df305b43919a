/*
 * Checks that slf4j logging reaches both the Crashlytics log and a rolling file on external
 * storage. A warning and an error go through the class logger. The test then expects the warning
 * line and the exception object in Crashlytics' static lists, and both lines in
 * SyneTec/ctrl_yuneec.log. It then writes about five million characters and waits for the log to
 * roll over into a file ending in .1.
 */
package com.synetec.pluginyuneec;

import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RunWith(RobolectricTestRunner.class)
public class PluginYuneecAppTest {

    private static final Logger logger = LoggerFactory.getLogger(PluginYuneecAppTest.class);

    @Test
    public void appLogsToItsRollingFileAndToTheCrashReporter() throws Exception {
        // Crashlytics keeps its lines and exceptions in static lists shared by every test in the
        // run, so they are emptied first for the anyMatch and contains checks to see only this
        // test's output.
        Crashlytics.messages.clear();
        Crashlytics.exceptions.clear();
        IllegalStateException failure = new IllegalStateException("The camera does not answer.");
        logger.warn("Drone H520 connected");
        logger.error("Camera setup failed", failure);

        // Each warning line is expected to carry its level, WARN, as well as the message text.
        assertTrue(Crashlytics.messages.stream().anyMatch(line -> line.contains("WARN") && line.contains("Drone H520 connected")));
        assertTrue(Crashlytics.exceptions.contains(failure));
        File log = new File(Environment.getExternalStorageDirectory(), "SyneTec/ctrl_yuneec.log");
        // The file can lag behind the logger call, so this polls up to 100 times at 50 ms, about 5
        // s, until the later error line is in the file. Only then is the earlier warning checked.
        for (int i = 0; i < 100 && !(log.exists() && new String(Files.readAllBytes(log.toPath())).contains("Camera setup failed")); i++)
            Thread.sleep(50);
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("Drone H520 connected"));

        char[] line = new char[2000];
        Arrays.fill(line, 'x');
        // 2500 lines of 2000 'x' characters add about 5,000,000 characters to the log, which the
        // test expects to trigger a roll-over.
        for (int i = 0; i < 2500; i++)
            logger.warn(new String(line));
        File rolled = new File(log.getPath() + ".1");
        for (int i = 0; i < 100 && !rolled.exists(); i++)
            Thread.sleep(50);
        assertTrue(rolled.exists());
        // Emptied again so the 2500 long lines do not stay in the shared list for later tests.
        Crashlytics.messages.clear();
    }
}
