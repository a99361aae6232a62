package com.zenletro.engineroom.nuheat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.zenletro.engineroom.nuheat.networking.HMNetworkManager;
import com.zenletro.engineroom.nuheat.tools.HMStatics;
import com.zenletro.engineroom.nuheat.tools.HMUtils;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import hub.StandInHub;

/**
 * The stand-in hub shared by all tests of the JVM (the app keeps one connection to it), a wait
 * that runs the main looper while the network answers, and the host's part: creating each
 * activity the app starts.
 */
public final class HubTestSupport {

    /**
     * One hub for the whole JVM: a second StandInHub could not bind ports 8082 and 8084 again
     * while the first holds them.
     */
    static StandInHub hub;

    private HubTestSupport() {
    }

    /** Starts the stand-in once, puts its stats back and points the app at it. */
    public static synchronized StandInHub hub() throws Exception {
        if (hub == null) {
            hub = new StandInHub(8082, 8084);
        }
        hub.reset();
        // These statics are set on every call because tests change them, for example HMCoreTest
        // switches connectionType.
        HMNetworkManager.socketIP = "127.0.0.1";
        HMNetworkManager.pin = "1234";
        HMStatics.pin = "1234";
        HMStatics.connectionType = 1;
        HMStatics.setTempFormat(0);
        // The port here must match the chart port given to the constructor above.
        HMUtils.graphURL = "http://127.0.0.1:8084/chart";
        return hub;
    }

    /** Idles the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs the work posted to the main looper first, so replies the network hands to the
            // main thread are applied before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so one that holds on the last pass
            // still passes.
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Gives the network threads time to answer while the main looper is not being run.
            Thread.sleep(20);
        }
    }

    /** A new process as far as the app's statics go: no connection, no stat list, no poller. */
    public static void freshProcess() throws Exception {
        // The downloader field is reached by reflection; nulling it leaves the next test with no
        // downloader and so no open connection.
        Field downloader = HMUtils.class.getDeclaredField("downloader");
        downloader.setAccessible(true);
        downloader.set(null, null);
        HMNetworkManager.connected = false;
        HMUtils.statIntro = null;
        HMStatics.statList = null;
        HMStatics.roomDetails = null;
        HeatMiserActivity.handle = null;
        // The host stack and its requests belong to the old process too.
        stack.clear();
        requests.clear();
    }

    /** Runs the main looper as the clock moves on. */
    public static void idleFor(long millis) {
        // Moves the looper clock forward, so delayed posts due within millis run as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The next activity the app started, or null. */
    public static Intent nextStarted() {
        // Each call takes one intent off the queue, so an intent is returned only once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The host's activity stack, the top last. */
    static final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * Maps each launched activity to the intent that started it, so close() can hand that intent
     * back with the result.
     */
    static final Map<Activity, Intent> requests = new HashMap<>();

    /**
     * Creates, starts and resumes the activity of an intent over the one on top, as the host
     * does: the one below is paused and stopped, or destroyed when it finished itself.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
        ActivityController<? extends Activity> below = stack.peekLast();
        // An activity that finished itself is destroyed and dropped; any other is only paused and
        // stopped and stays below.
        if (below != null && below.get().isFinishing()) {
            stack.removeLast().pause().stop().destroy();
        } else if (below != null) {
            below.pause().stop();
        }
        // The intent needs an explicit component, because the class is loaded from its name.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() creates, starts and resumes the activity.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        stack.addLast(controller);
        requests.put(controller.get(), intent);
        return controller.get();
    }

    /**
     * Closes the top activity once it has finished (after back or its own finish()), hands its
     * result to the one below and resumes that one; returns that one, or null when none is left.
     */
    public static Activity close() {
        // The stack must not be empty; removeLast() throws on an empty deque.
        ActivityController<? extends Activity> top = stack.removeLast();
        Activity finished = top.get();
        top.pause().stop().destroy();
        ActivityController<? extends Activity> below = stack.peekLast();
        if (below == null) {
            return null;
        }
        // Delivers the finished activity's result code and intent to the one below, together with
        // the intent that started the finished one.
        shadowOf(below.get()).receiveResult(requests.get(finished), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        below.restart().resume();
        // Lets work posted on resume run.
        idleFor(100);
        return below.get();
    }

    /** Waits for the app to start an activity of the given class and launches it. */
    public static <T extends Activity> T follow(Class<T> type) throws Exception {
        // A one-slot array, because the lambda cannot assign a local variable.
        Intent[] started = new Intent[1];
        waitFor(type.getSimpleName(), () -> {
            Intent next = nextStarted();
            // Started intents for other classes are taken off the queue and dropped.
            while (next != null && !next.getComponent().getClassName().equals(type.getName())) {
                next = nextStarted();
            }
            started[0] = next;
            return next != null;
        });
        return launch(started[0]);
    }

    /** Taps the grid tile of a stat (the stand-in's ids run from 1 in grid order). */
    public static void tapTile(HeatMiserActivity grid, int statId) {
        GridView tiles = (GridView) grid.findViewById(R.id.gridTemps);
        tiles.performItemClick(tiles.getChildAt(statId - 1), statId - 1, 0);
    }

    /** A stat's readings of one stand-in day (0 is Monday) as the chart address carries them. */
    public static String readings(int id, int day) {
        StringBuilder joined = new StringBuilder();
        for (byte reading : StandInHub.history(id, day)) {
            // Joined with commas, with no trailing one; each byte is printed as a signed decimal.
            joined.append(joined.length() > 0 ? "," : "").append(reading);
        }
        return joined.toString();
    }

    /** The text a view of the screen shows. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Sets the time on the open time dialog, letting it snap, and presses one of its buttons. */
    public static void pickTime(int hour, int minute, int button) {
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(button).performClick();
        // Lets work posted by the button run.
        idleFor(100);
    }

    /** Accepts the date the open date dialog offers. */
    public static void pickDate() {
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);
    }
}
