/*
 * Gives each test its own server and a clean app state. before() first clears the static
 * Application holders, then starts a server on a free port and writes its base URL into
 * pref_server_address. When the rule was built with login, it also stores the demo credentials, so
 * the app signs in by itself. after() stops the server and clears the statics again. Tests read
 * and change the server's State and Handlers through the rule, and waitFor pumps the main looper
 * until a condition holds.
 */
package com.app.rtt.viewer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.work.impl.WorkManagerImpl;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Handler;
import stubserver.State;
import stubserver.TrackingServer;

/**
 * Test rule: each test gets the stand-in server on a free port, named in pref_server_address (and, with login,
 * signed in as demo/demo123), and view models made for its own Application.
 */
public class AppServerRule extends ExternalResource {
    /**
     * Chosen per test class: when true, before() also saves the demo login and password.
     */
    private final boolean login;
    private TrackingServer server;

    public AppServerRule(boolean login) {
        this.login = login;
    }

    @Override
    protected void before() {
        // The statics are cleared before anything builds a view model or work request for this
        // test's Application.
        forgetApplication();
        start();
        if (login) prefs().edit().putString("pref_lgt_login", "demo").putString("pref_lgt_passwd", "demo123").commit();
    }

    @Override
    protected void after() {
        stop();
        forgetApplication();
    }

    /**
     * The view models' factory and WorkManager keep the first Application they are given in a static, which
     * outlives Robolectric's per-test Application; dropping it gives each test's view models and work their own.
     */
    private static void forgetApplication() {
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        WorkManagerImpl.setDelegate(null);
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Starts a new server (a new port and a freshly seeded state) and points the app at it. */
    public void start() {
        // Every call makes a new server with a new port and seeded state, and the base URL written
        // next carries that port. stop() acts on whichever server was started last.
        server = TrackingServer.start(0);
        prefs().edit().putString("pref_server_address", server.getBaseUrl()).commit();
    }

    public void stop() {
        server.stop();
    }

    public String getBaseUrl() {
        return server.getBaseUrl();
    }

    public State getState() {
        return server.getState();
    }

    public Map<String, Handler> getHandlers() {
        return server.getHandlers();
    }

    /** Runs the main looper until done holds; fails if it does not within about 15 seconds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 600 rounds of 25 ms sleep, about 15 s plus idle time. The condition is checked
        // before each sleep, so one that already holds returns at once.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Re-evaluated after the loop, so a condition that became true during the last idle still
        // passes.
        assertTrue(done.getAsBoolean());
    }
}
