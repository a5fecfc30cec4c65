/*
 * Starts one database server for the whole test JVM on first use, bound to loopback on a port the
 * OS picks. storeConnection writes the connection settings into the default shared preferences
 * before the code under test reads them. waitFor lets that code's background work finish by
 * draining the main looper between polls, so callbacks posted from worker threads reach the UI.
 */
package com.velbetia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.function.BooleanSupplier;

import mssql.SqlServerStandIn;

import org.robolectric.shadows.ShadowToast;

/** The SQL Server stand-in on a free loopback port, and waiting for the app's worker threads. */
final class TestSupport {

    static final String SQL_USER = "dashboard";
    static final String SQL_PASS = "Dash#2026";
    static SqlServerStandIn server;

    /**
     * Synchronized so that concurrent callers can't start two servers; later calls reuse the first
     * server and its port.
     */
    static synchronized int port() throws Exception {
        if (server == null) {
            server = SqlServerStandIn.start(0, "MNR");
        }
        return server.getPort();
    }

    /** The connection preferences that the Download job saves. */
    static void storeConnection(Context context, String sqlPass) throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("ip", "127.0.0.1")
                .putString("instanse", "").putString("port", String.valueOf(port()))
                .putString("suser", SQL_USER).putString("spass", sqlPass).commit();
    }

    /** Runs the main looper until the condition holds: the app's jobs run on worker threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 300 times with 50 ms sleeps, roughly 15 seconds, then fails the test.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }

    static String waitForToast() throws InterruptedException {
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }
}
