package com.cc.carchabi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import com.cc.carchabi.device.CarChabiDevice;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: a stand-in for the phone that hosts the app, run by README's start command (not by
 * its test command) under Robolectric. It pairs the Car Chabi stand-in unless -Dpaired=false,
 * accepts the terms when -Dterms=accepted, launches MainActivity from its launcher intent, delivers
 * the taps in -Dtaps (an id: a touch down and up on that control; id=text: text typed into that
 * field), starts each activity that the app starts, and prints the screen, each toast and each
 * control button's state image.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CarChabiDevice.class)
public class Phone {

    private static final ExecutorService background = Executors.newCachedThreadPool();
    private static final AtomicInteger running = new AtomicInteger();
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private int toasts;

    @Test
    public void run() throws Exception {
        runTasksInBackground();
        if (!"false".equals(System.getProperty("paired"))) {
            pair();
        }
        Context app = RuntimeEnvironment.getApplication();
        if ("accepted".equals(System.getProperty("terms"))) {
            app.getSharedPreferences("SHARED_PREF", Context.MODE_PRIVATE).edit().putString("terms", "Yes").commit();
        }
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        for (String tap : System.getProperty("taps", "").trim().split("\\s+")) {
            if (tap.isEmpty() || screens.isEmpty()) {
                continue;
            }
            Activity screen = screens.peek().get();
            String[] idAndText = tap.split("=", 2);
            View view = screen.findViewById(screen.getResources().getIdentifier(idAndText[0], "id", app.getPackageName()));
            System.out.println("> " + tap);
            if (idAndText.length == 2) {
                ((EditText) view).setText(idAndText[1]);
            } else {
                tap(view);
            }
            show();
        }
    }

    /** Pairs the Car Chabi stand-in with this phone. */
    public static void pair() {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("Car Chabi");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
    }

    /** Runs the app's AsyncTasks on threads of their own, counted so that settle() can wait for them. */
    public static void runTasksInBackground() {
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            running.incrementAndGet();
            background.execute(() -> {
                try {
                    task.run();
                } finally {
                    running.decrementAndGet();
                }
            });
        });
    }

    /** A finger's touch down and up on the view, then settle(). */
    public static void tap(View view) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 0, 0, 0));
        settle();
    }

    /** Waits until the app's AsyncTasks have ended and the main thread has run all that they posted. */
    public static void settle() throws InterruptedException {
        while (true) {
            boolean ended = running.get() == 0;
            shadowOf(Looper.getMainLooper()).idle();
            if (ended && running.get() == 0) {
                return;
            }
            Thread.sleep(10);
        }
    }

    private void open(Intent intent) throws Exception {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!screens.isEmpty()) {
                screens.pop().pause().stop().destroy();
            }
        } else if (!screens.isEmpty()) {
            screens.peek().pause().stop();
        }
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        screens.push(Robolectric.buildActivity(screen, intent).setup());
        show();
    }

    private void show() throws Exception {
        settle();
        Activity screen = screens.peek().get();
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            open(next);
            return;
        }
        if (next != null) {
            Intent inner = next.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("opens outside the app: " + next.getAction() + (inner == null ? "" : " " + inner.getType() + extras(inner.getExtras())));
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (screen.isFinishing()) {
            screens.pop().pause().stop().destroy();
            System.out.println("closed: " + screen.getClass().getSimpleName());
            if (!screens.isEmpty()) {
                screens.peek().restart().start().resume();
                show();
            }
            return;
        }
        StringBuilder images = new StringBuilder();
        images(screen.findViewById(android.R.id.content), images);
        System.out.println("screen: " + screen.getClass().getSimpleName() + images);
    }

    private static void images(View view, StringBuilder out) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                images(((ViewGroup) view).getChildAt(i), out);
            }
        } else if (view instanceof ImageView && view.getBackground() != null) {
            out.append(' ').append(view.getResources().getResourceEntryName(view.getId())).append('=').append(image(view));
        }
    }

    /** The name of the drawable that the view shows as its background. */
    public static String image(View view) {
        return view.getResources().getResourceEntryName(shadowOf(view.getBackground()).getCreatedFromResId());
    }

    private static String extras(Bundle extras) {
        StringBuilder out = new StringBuilder();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            out.append("\n  ").append(key).append(": ")
                    .append(value instanceof String[] ? Arrays.toString((String[]) value) : value);
        }
        return out.toString();
    }
}
