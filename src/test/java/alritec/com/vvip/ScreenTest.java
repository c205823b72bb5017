/*
 * Base class for Robolectric screen tests. It starts a fresh stub HTTP server before each test and
 * stops it afterwards. Its static helpers pump the main looper until a condition holds, read and
 * write the stored phone number in shared preferences, and fetch the next intent an activity
 * started.
 */
package alritec.com.vvip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs each screen test against the stub server, with helpers for what the screens do in the background. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

    StubServer server;

    @Before
    public void startServer() throws IOException {
        server = StubServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until done holds: the screens' AsyncTasks answer from other threads. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 500 times with a 10 ms sleep each round, about five seconds in all. Each
        // round idles the main looper so that results posted to it run, and the loop stops early
        // once done holds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checks once more after the loop, so a condition that became true in the last round still
        // passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    static void storeNumber(String number) {
        // commit() writes synchronously, so the screen under test sees the number before the test
        // goes on.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.example.vvip", Context.MODE_PRIVATE).edit().putString("Phone Number", number).commit();
    }

    static String storedNumber() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.example.vvip", Context.MODE_PRIVATE).getString("Phone Number", null);
    }

    static Intent started(Activity activity) {
        // Robolectric hands each started intent out once and gives null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }
}
