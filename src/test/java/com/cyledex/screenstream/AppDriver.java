/*
 * Acts as a scripted user over Robolectric. hostService resets static state and hosts the
 * streaming service, and launch starts the launcher activity. step performs at most one pending
 * action per call, and runUntil repeats it while moving the clock forward. Activities sit on a
 * stack beside a parallel stack of request codes, so a finished activity can hand its result to
 * the one below it. The static previous lets a new start end the screens of the driver that came
 * before.
 */
package com.cyledex.screenstream;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyledex.screenstream.service.ScreenStreamService;

import unnamed.AdManager;
import unnamed.EventLoop;

import org.freedesktop.gstreamer.ShadowScreenStreamService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Drives the app as a user would, on Robolectric: starts the launcher activity from the manifest, answers each
 * dialog with its positive button, each permission request (granting or refusing), follows the activities the
 * app starts and hands their results back, and lets time pass when nothing else happens.
 */
public class AppDriver {
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * The top is the activity shown now; requestCodes holds each activity's request code at the
     * same depth, -1 when it was not started for a result.
     */
    public final Deque<Activity> stack = new ArrayDeque<>();
    public final Deque<Integer> requestCodes = new ArrayDeque<>();
    /**
     * Simple class names of every activity started, in order and never removed; tests check which
     * screens appeared.
     */
    public final List<String> screens = new ArrayList<>();
    /**
     * Decides the answer to every permission request that step sees; false refuses them all.
     */
    public boolean grantPermissions;
    /** The answer other apps' screens give to a request for a result (e.g. the screen capture prompt). */
    public int externalResult = Activity.RESULT_CANCELED;
    public ScreenStreamService service;
    /**
     * Keeps each started activity's controller, so endScreens can drive its lifecycle and a
     * clear-top intent can reach a running activity.
     */
    private final java.util.Map<Activity, ActivityController<? extends Activity>> controllers = new java.util.LinkedHashMap<>();
    /**
     * The last permission request and dialog already answered; the shadows keep returning the
     * latest one, so these make step act only once on each.
     */
    private Object lastPermissionRequest;
    private Dialog lastDialog;

    /**
     * The driver that last hosted a service; it is static so that a later driver or test can end
     * its screens.
     */
    private static AppDriver previous;

    /** The streaming service as Android would host it: created, and handing its binder to those that bind. */
    public ScreenStreamService hostService() {
        // one app process at a time: the screens of an earlier start end, its startup tasks run out, and its
        // pipelines and HTTP servers close, freeing their ports
        endScreens();
        CountDownLatch tasksDone = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time and in order, so this countdown runs only after
        // every task queued before it; the wait gives up after 30 seconds.
        AsyncTask.SERIAL_EXECUTOR.execute(tasksDone::countDown);
        try {
            tasksDone.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        ShadowScreenStreamService.endProcess();
        EventLoop.defaultInstance.shutdown();
        newProcess();
        // Glide made on the main thread, as at an app's first image: a worker thread left from an earlier test
        // (Robolectric's threads outlive their test) would make it against that test's ended package manager
        Glide.get(app);
        previous = this;
        ScreenStreamService service = Robolectric.setupService(ScreenStreamService.class);
        Intent intent = new Intent(app, ScreenStreamService.class);
        // Registers the binder this service returns, so activities that bind to its component
        // receive it.
        shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), service.onBind(intent));
        return service;
    }

    /**
     * The screens of the last start end, as at its process's end. A test that starts the app calls this at its end
     * too, while its own environment stands: under a later test's, the screens fail to unregister their receivers,
     * stay attached, and their timers would stop that test's service.
     */
    public static void endScreens() {
        if (previous != null) {
            for (ActivityController<? extends Activity> controller : previous.controllers.values()) {
                try {
                    // Pause, stop, destroy follows the platform's order; a controller already past
                    // one of these stages throws, and the loop still ends the rest.
                    controller.pause().stop().destroy();
                } catch (RuntimeException e) {
                    // ended already
                }
            }
            // Cleared so that a second call does nothing to the same screens.
            previous.controllers.clear();
        }
    }

    /** A new process's static state: the ad manager uninitialized, no ad shown yet, no settings changed. */
    public static void newProcess() {
        // These static fields survive between tests in one JVM, so each simulated start sets them
        // back to a fresh process's values.
        PreferenceActivity.preferencesChanged = false;
        AdManager.initialized = AdManager.adShown = AdManager.startupAdShown = false;
        AdManager.splashAd = AdManager.startupAd = AdManager.afterPipelineAd = null;
        AdManager.rewardedVideoAd = null;
        AdManager.currentActivity = null;
        AdManager.lastAdShownTime = AdManager.adShownCount = 0;
    }

    public Activity launch(Intent extras) {
        if (service == null) {
            service = hostService();
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        // Uses the first launcher activity the manifest declares for this package; an app with
        // none fails here on get(0).
        main.setClassName(app, launchers.get(0).activityInfo.name);
        if (extras != null) {
            main.putExtras(extras);
        }
        // Request code -1: the root activity returns no result to anyone.
        return start(main, -1);
    }

    public Activity current() {
        return stack.peek();
    }

    private Activity start(Intent intent, int requestCode) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs create, start, postCreate, resume and visible, so the activity is already
            // on screen when it is pushed.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            stack.push(controller.get());
            controllers.put(controller.get(), controller);
            requestCodes.push(requestCode);
            screens.add(type.getSimpleName());
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One step; false when nothing was left to do but wait. */
    public boolean step() {
        // Runs everything posted to the main looper at the current clock time first, so the checks
        // below see its effects.
        shadowOf(Looper.getMainLooper()).idle();
        Activity activity = current();
        if (activity == null) {
            return false;
        }
        ShadowActivity shadow = shadowOf(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a new dialog that is still showing is answered. Its positive button is clicked when
        // it is an AlertDialog of either kind. It is always dismissed, and only one dialog is
        // handled per step.
        if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
            lastDialog = dialog;
            if (dialog instanceof androidx.appcompat.app.AlertDialog) {
                ((androidx.appcompat.app.AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            } else if (dialog instanceof AlertDialog) {
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
            dialog.dismiss();
            return true;
        }
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // Every requested permission gets the same result; granting also marks the permissions as
        // granted in the shadow application, so later permission checks pass.
        if (request != null && request != lastPermissionRequest) {
            lastPermissionRequest = request;
            int[] results = new int[request.requestedPermissions.length];
            if (grantPermissions) {
                shadowOf(app).grantPermissions(request.requestedPermissions);
            }
            java.util.Arrays.fill(results, grantPermissions ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            return true;
        }
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next != null) {
            int code = -1;
            // The started intent counts as started for a result only when the shadow's next
            // for-result entry matches it by filterEquals; that entry is then consumed and its
            // request code kept.
            ShadowActivity.IntentForResult forResult = shadow.peekNextStartedActivityForResult();
            if (forResult != null && forResult.intent.filterEquals(next)) {
                shadow.getNextStartedActivityForResult();
                code = forResult.requestCode;
            }
            // An implicit intent to this app goes to the activity that takes it; one that clears the top over a
            // running activity comes back to it as a new intent.
            ResolveInfo target = next.getComponent() == null && app.getPackageName().equals(next.getPackage())
                    ? app.getPackageManager().resolveActivity(next, 0) : null;
            if (target != null) {
                next.setClassName(app, target.activityInfo.name);
            }
            // Finds a running activity of the target class, searching the stack from the top down.
            Activity running = stack.stream().filter(a -> next.getComponent() != null
                    && a.getClass().getName().equals(next.getComponent().getClassName())).findFirst().orElse(null);
            if (running != null && (next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                // Activities above the target are finished and dropped along with their request
                // codes; no results are delivered.
                while (current() != running) {
                    stack.pop().finish();
                    requestCodes.pop();
                }
                // The target is paused, handed the new intent, then resumed, as an activity
                // brought back to the top would be.
                controllers.get(running).pause().newIntent(next).resume();
                return true;
            }
            // An activity of this package is created. An outside activity started for a result
            // answers at once with externalResult, with an empty intent only for RESULT_OK. An
            // outside activity not started for a result is just dropped.
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                start(next, code);
            } else if (code >= 0) {
                shadow.receiveResult(next, externalResult, externalResult == Activity.RESULT_OK ? new Intent() : null);
            }
            return true;
        }
        // A finishing activity leaves the stack; if it was started for a result, the activity
        // below receives its result code and data, with an intent naming the finished class.
        if (activity.isFinishing()) {
            stack.pop();
            int code = requestCodes.pop();
            Activity parent = current();
            if (parent != null && code >= 0) {
                ShadowActivity finished = shadowOf(activity);
                shadowOf(parent).receiveResult(new Intent(activity, activity.getClass()), finished.getResultCode(),
                        finished.getResultIntent());
            }
            return true;
        }
        // Returns false only when there is no activity or nothing happened, which is the cue for
        // runUntil to let time pass.
        return false;
    }

    /** Runs until an activity of the type has opened and nothing is left to do, or time runs out. */
    public Activity runUntil(Class<? extends Activity> target, Duration limit) {
        // Time here is the looper's simulated clock, one second per idle round, not wall time: a
        // 30-second limit allows at most 30 idle rounds, however many steps run between them.
        for (Duration waited = Duration.ZERO; waited.compareTo(limit) < 0; ) {
            if (step()) {
                continue;
            }
            // Checked only once the steps run out, so the target has settled; the target need only
            // be on the stack, and the top activity is what gets returned.
            if (stack.stream().anyMatch(target::isInstance)) {
                return current();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            waited = waited.plusSeconds(1);
        }
        return current();
    }

    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is INVISIBLE or GONE is skipped together with all its children; texts are
        // collected depth first, in child order, and empty ones are left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero size, so a view not yet laid out still gives a 1x1
        // image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
