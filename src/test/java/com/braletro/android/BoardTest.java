/*
 * Gives every test the application context and empties the device folders before it runs. It also
 * provides helpers: reading and writing files at absolute paths, capturing standard output (the
 * real stream is restored after each test), getting the first broadcast, and polling for work that
 * finishes on other threads.
 */
package com.braletro.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.braletro.android.platform.BraletroApi;
import com.braletro.android.platform.GamePort;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs inside the board stand-in (stubs/device/run): each test starts as a newly started app would,
 * with an empty stick, /sdcard and /system/media.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BoardTest {
    protected Application context;
    /**
     * This keeps the real stream from before any capture, so restoreStdout can undo captureStdout.
     */
    private final PrintStream stdout = System.out;

    @Before
    public void startApp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Both static instances are cleared so that no test sees an instance created with an
        // earlier test's context.
        BraletroApi.sIntance = null;
        GamePort.sIntance = null;
        // The shell expands the glob, so only the contents of these folders go and the folders
        // themselves stay. waitFor makes sure they are empty before the test body runs.
        new ProcessBuilder("sh", "-c", "rm -rf /mnt/usb_storage/* /sdcard/* /system/media/*").start().waitFor();
    }

    @After
    public void restoreStdout() {
        System.setOut(stdout);
    }

    /** What is printed to standard output from now on, I2Cdm's stand-in included. */
    protected ByteArrayOutputStream captureStdout() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush puts each println in the buffer at once, so a test can inspect it straight
        // away.
        System.setOut(new PrintStream(out, true));
        return out;
    }

    protected static void write(String path, String text) throws IOException {
        // Files.write does not create folders, so the parents are made first. The path must
        // therefore have a parent.
        new File(path).getParentFile().mkdirs();
        Files.write(Paths.get(path), text.getBytes());
    }

    protected static String read(String path) throws IOException {
        // trim drops trailing line breaks, so a node holding "87\n" reads as "87".
        return new String(Files.readAllBytes(Paths.get(path))).trim();
    }

    protected Intent firstBroadcast() {
        // This throws IndexOutOfBoundsException if nothing has been broadcast yet.
        return shadowOf(context).getBroadcastIntents().get(0);
    }

    /** Waits up to ten seconds for work on the library's background threads to be done. */
    protected static void await(String what, BooleanSupplier done) throws InterruptedException {
        // At most 100 polls of 100 ms each. done is checked once more in the assert, so a success
        // at the last moment still passes.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(what + " never happened", done.getAsBoolean());
    }

    protected static void awaitFile(String path) throws InterruptedException {
        await(path, () -> new File(path).exists());
    }
}
