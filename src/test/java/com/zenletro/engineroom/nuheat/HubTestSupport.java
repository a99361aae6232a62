package com.zenletro.engineroom.nuheat;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenletro.engineroom.nuheat.networking.HMNetworkManager;
import com.zenletro.engineroom.nuheat.tools.HMStatics;
import com.zenletro.engineroom.nuheat.tools.HMUtils;

import java.util.function.BooleanSupplier;

import hub.StandInHub;

/**
 * The stand-in hub shared by all tests of the JVM (the app keeps one connection to it), and a
 * wait that runs the main looper while the network answers.
 */
public final class HubTestSupport {

    static StandInHub hub;

    private HubTestSupport() {
    }

    /** Starts the stand-in once and points the app at it. */
    public static synchronized StandInHub hub() throws Exception {
        if (hub == null) {
            hub = new StandInHub(8082, 8084);
        }
        HMNetworkManager.socketIP = "127.0.0.1";
        HMNetworkManager.pin = "1234";
        HMStatics.pin = "1234";
        HMStatics.connectionType = 1;
        HMUtils.graphURL = "http://127.0.0.1:8084/chart";
        return hub;
    }

    /** Idles the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }
}
