package com.lanraren.workout;

import android.os.Looper;

import com.lanraren.workout.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import portal.PortalServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for the tests and AppStart: starts the portal stand-in, launches
 * MainActivity as Android would and lets the app's AsyncTasks and the main looper run.
 */
public class AppDriver {
    private final PausedExecutorService background = new PausedExecutorService();

    public MainActivity launch() throws Exception {
        PortalServer.start();
        ShadowPausedAsyncTask.overrideExecutor(background);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        // The window manager's part: the app's window is visible.
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        runAll();
        return activity;
    }

    /**
     * Runs the queued background work and what it posts to the loopers, until none is left. The
     * rounds are bounded, so work that keeps queueing more fails a test instead of hanging it.
     */
    public void runAll() {
        for (int round = 0; round < 10; round++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
            if (background.runAll() == 0) {
                return;
            }
        }
    }
}
