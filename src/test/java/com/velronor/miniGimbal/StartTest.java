/*
 * Checks under Robolectric that the app's CrashHandler is the default uncaught-exception handler
 * and that it writes one crash file into the files folder's crash directory, holding the literal
 * 1.1.6, the exception's type and message, and a stack frame from this class.
 */
package com.velronor.miniGimbal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velronor.miniGimbal.application.CrashHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void aCrashIsWrittenToTheCrashLog() throws Exception {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof CrashHandler);
        try {
            // The handler is called directly on the test thread, so no thread dies and the log can
            // still be read afterwards.
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("gimbal lost"));
        } catch (Throwable handedOn) {
            // the handler that was there before may rethrow
        }
        File[] logs = new File(RuntimeEnvironment.getApplication().getFilesDir(), "crash").listFiles();
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("1.1.6"));
        assertTrue(log, log.contains("java.lang.IllegalStateException: gimbal lost"));
        // The exception was built in this method, so its trace starts at
        // com.velronor.miniGimbal.StartTest.aCrashIsWrittenToTheCrashLog.
        assertTrue(log, log.contains("at " + StartTest.class.getName()));
    }
}
