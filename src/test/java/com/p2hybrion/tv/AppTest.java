/*
 * Base class for the Robolectric tests. It starts one Backend per run and points the app at it
 * through the p2h.server system property. Before each test it gives the device an ANDROID_ID, and
 * its login helpers drive the real login screen. waitFor is the shared way to wait for background
 * work: it advances the main looper in small steps and also sleeps in real time, so both posted UI
 * work and network threads move forward.
 */
package com.p2hybrion.tv;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import app.ui.LoginClickListener;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.Backend;

/** Base of the app's tests: the stand-in backend on loopback, and logging in as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        // The field is static and only filled while null, so later test classes reuse the backend
        // that is already running.
        if (backend == null) backend = Backend.start();
        System.setProperty("p2h.server", backend.baseUrl);
    }

    /** A device has an ANDROID_ID; Robolectric's settings start without one. */
    @Before
    public void deviceId() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "tv-test-1");
    }

    /** Lets the app's background threads finish posting before Robolectric tears the test down. */
    @After
    public void settle() {
        // Half a second of real time, during which waitFor keeps running the main looper.
        long t = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > t);
    }

    /** Logs in as demo/demo through the login screen; returns the intent that opens Shell. */
    protected static Intent login() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a.usernameInput.setText("demo");
        a.passwordInput.setText("demo");
        // The listener runs at once, but the login finishes in the background, so the activity is
        // only known to be done once it is finishing.
        new LoginClickListener(a, 0).onClick(null);
        waitFor(a::isFinishing);
        // The intent LoginActivity started after a successful login; startShell hands it to Shell,
        // and after a failed login it would be null.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Logs in, then starts Shell as the login screen does. */
    protected static Shell startShell() {
        return Robolectric.buildActivity(Shell.class, login()).setup().get();
    }

    /** Lets the main looper run, 50 ms of its clock at a time, until cond holds (10 s of real time at most). */
    protected static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            // Each idle moves the looper clock 50 ms, so delayed posts fire, and the 10 ms sleep
            // gives background threads time between checks; the limit is measured in real time, so
            // the clock jumps do not shorten it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }
}
