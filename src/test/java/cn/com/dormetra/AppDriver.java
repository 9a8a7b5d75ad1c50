package cn.com.dormetra;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import cn.com.dormetra.ui.activity.SplashActivity;

/**
 * Plays the system for the app under Robolectric: launches the launcher activity, creates the
 * services and activities the app starts, finishes and resumes activities, hands results back,
 * and lets the main looper and the clock run while the app's threads talk to the replacement
 * server.
 */
public final class AppDriver {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<Activity, int[]> forResult = new HashMap<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** Activity starts no activity of the app takes (camera, gallery, dialer...), oldest first. */
    private final List<Intent> outside = new ArrayList<>();

    /** Launches the manifest's launcher activity and runs until the screen settles. */
    public Activity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("cn.com.dormetra", SplashActivity.class.getName());
        open(launcher, -1);
        // the splash always moves on, once the SIP service is ready
        await(() -> !(top() instanceof SplashActivity), 60000);
        settle();
        return top();
    }

    /** The oldest activity start meant for another app (camera, gallery...), taken off the list; null when none. */
    public Intent nextOutside() {
        return outside.isEmpty() ? null : outside.remove(0);
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs until nothing new starts for 3 s (of wall clock), at most 60 s. */
    public void settle() {
        until(() -> false, 3000, 60000);
    }

    /** Runs until the condition holds; fails after timeoutMs. */
    public void await(Callable<Boolean> condition, long timeoutMs) {
        if (!until(condition, Long.MAX_VALUE, timeoutMs)) {
            throw new AssertionError("timed out; top is " + top());
        }
    }

    private boolean until(Callable<Boolean> condition, long quietMs, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        long quiet = 0;
        try {
            while (System.currentTimeMillis() < end) {
                boolean busy = step();
                if (condition.call()) {
                    return true;
                }
                quiet = busy ? 0 : quiet + 50;
                if (quiet >= quietMs) {
                    return true;
                }
                Thread.sleep(50);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return false;
    }

    /** One round: main looper and 50 ms of the clock, then what the app started or finished. */
    private boolean step() throws Exception {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        boolean busy = false;
        ShadowApplication application = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        Intent service;
        while ((service = application.getNextStartedService()) != null) {
            busy = true;
            startService(service);
        }
        // started activities are one queue, whichever context started them; Robolectric hands
        // them out newest first, so each round's starts are opened in the order they were made
        ShadowActivity.IntentForResult started;
        List<ShadowActivity.IntentForResult> round = new ArrayList<>();
        do {
            round.clear();
            while ((started = nextStarted(application)) != null) {
                round.add(0, started);
            }
            for (ShadowActivity.IntentForResult s : round) {
                busy = true;
                open(s.intent, s.requestCode);
            }
        } while (!round.isEmpty());
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                busy = true;
                finish(i);
            }
        }
        return busy;
    }

    /** Starts the for-result list holds the twin of (taken from the plain list while no activity was up). */
    private int skipForResult;

    /**
     * Robolectric logs each start twice, in a plain list and a for-result list: a start taken from
     * one is dropped from the other, so it is not opened again later.
     */
    private ShadowActivity.IntentForResult nextStarted(ShadowApplication application) {
        if (top() == null) {
            Intent intent = application.getNextStartedActivity();
            if (intent != null) {
                skipForResult++;
            }
            return asResult(intent);
        }
        ShadowActivity shadow = Shadows.shadowOf(top());
        for (; skipForResult > 0; skipForResult--) {
            shadow.getNextStartedActivityForResult();
        }
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        if (started != null) {
            application.getNextStartedActivity();
        }
        return started;
    }

    private static ShadowActivity.IntentForResult asResult(Intent intent) {
        return intent == null ? null : new ShadowActivity.IntentForResult(intent, -1);
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) throws Exception {
        if (intent.getComponent() == null) {
            return;
        }
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> c = services.get(name);
        if (c == null) {
            c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
            services.put(name, c);
        }
        c.withIntent(intent).startCommand(0, 1);
    }

    /** Stops a running service as the system does: it is destroyed. */
    public void stopService(Class<? extends Service> cls) {
        services.remove(cls.getName()).destroy();
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, int requestCode) {
        resolve(intent);
        if (intent.getComponent() == null) {
            outside.add(intent);
            return;
        }
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        // SINGLE_TOP onto the same activity on top: it gets the intent, no new instance
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && top() != null && top().getClass() == cls) {
            stack.get(stack.size() - 1).newIntent(intent);
            return;
        }
        Activity caller = top();
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                stack.remove(stack.size() - 1).pause().stop().destroy();
            }
            caller = null;
        } else if (caller != null) {
            stack.get(stack.size() - 1).pause();
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        stack.add(c);
        if (caller != null && requestCode >= 0) {
            forResult.put(c.get(), new int[] {requestCode});
        }
        c.setup();
        if (caller != null && !caller.isFinishing()) {
            stack.get(stack.size() - 2).stop();
        }
    }

    /** An implicit intent (a tapped link) goes to the app's activity whose manifest filter takes it. */
    private static void resolve(Intent intent) {
        if (intent.getComponent() == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (info != null && info.activityInfo != null
                    && RuntimeEnvironment.getApplication().getPackageName().equals(info.activityInfo.packageName)) {
                intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
    }

    private void finish(int index) {
        ActivityController<? extends Activity> c = stack.remove(index);
        boolean wasTop = index == stack.size();
        Activity finished = c.get();
        c.pause().stop().destroy();
        int[] result = forResult.remove(finished);
        if (wasTop && !stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
            if (result != null) {
                ShadowActivity shadow = Shadows.shadowOf(finished);
                deliverResult(below.get(), finished.getIntent(), result[0], shadow.getResultCode(), shadow.getResultIntent());
            }
            // one that is finishing too is not brought back (it goes next)
            if (!below.get().isFinishing()) {
                below.restart().resume();
            }
        }
    }

    /**
     * Hands a result back as the system does: to the fragment that started the activity if one did
     * (Robolectric knows the start's target), else to the activity.
     */
    private static void deliverResult(Activity below, Intent request, int requestCode, int resultCode, Intent data) {
        try {
            Shadows.shadowOf(below).receiveResult(request, resultCode, data);
        } catch (NullPointerException e) {
            if (e.getMessage() == null || !e.getMessage().startsWith("No intent matches")) {
                throw e;
            }
            Shadows.shadowOf(below).callOnActivityResult(requestCode, resultCode, data);
        }
    }

    public <T extends View> T view(int id) {
        T v = top().findViewById(id);
        if (v == null) {
            throw new AssertionError("no view " + id + " on " + top());
        }
        return v;
    }

    public void click(int id) {
        view(id).performClick();
        settleShort();
    }

    /**
     * Clicks the visible view showing this text on the top screen: a row of a list through its
     * list (item click), else the nearest clickable view holding it.
     */
    public void clickText(String text) {
        View root = top().getWindow().getDecorView();
        View v = find(root, text, true);
        if (v == null) {
            v = find(root, text, false);
        }
        if (v == null) {
            throw new AssertionError("no text " + text + " on " + top() + ": " + texts());
        }
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.getParent() instanceof AdapterView && !(c instanceof AdapterView)) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int position = list.getPositionForView(c);
                if (!c.isClickable()) {
                    list.performItemClick(c, position, list.getItemIdAtPosition(position));
                    settleShort();
                    return;
                }
            }
            if (c.isClickable()) {
                c.performClick();
                settleShort();
                return;
            }
        }
        throw new AssertionError("nothing clickable holds " + text);
    }

    /** The first visible view with this text; onScreen: only one inside the window's bounds. */
    private static View find(View v, String text, boolean onScreen) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())
                && (!onScreen || v.getGlobalVisibleRect(new Rect()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text, onScreen);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void type(int id, String text) {
        EditText e = view(id);
        e.setText(text);
    }

    /** Lets the app react for a moment (1 s of quiet). */
    public void settleShort() {
        until(() -> false, 1000, 30000);
    }

    /** Every visible text on the top screen, in layout order. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        texts(top().getWindow().getDecorView(), out);
        return out;
    }

    private static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Draws the top screen at phone size into target/screens/<name>.png. */
    public File draw(String name) throws Exception {
        View root = top().getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("buildDir", "target") + "/screens/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return out;
    }

    /** The first view of the type under v, depth first. */
    public static <T extends View> T first(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = first(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
