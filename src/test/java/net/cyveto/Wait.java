/*
 * Helpers that keep Robolectric tests deterministic. freshApp resets, by reflection, the statics
 * that would otherwise carry a previous application into the next test. until alternates between
 * advancing the main looper's clock and sleeping in real time, so answers from network threads can
 * arrive and their callbacks run. It stops as soon as a condition yields something.
 */
package net.cyveto;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import net.cyveto.utils.PrefsHelper;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowChoreographer;

/**
 * Test helper: the app's spinners animate for ever, so frames only come when a test moves the
 * clock (a frame a step); answers from the server are posted to the main looper.
 */
public final class Wait {
    private Wait() {
    }

    /**
     * Readies the sandbox for a new test: frames paused, and the app's statics (the API services,
     * whose callbacks go to the looper they were built on, the prefs' context, Butterknife's
     * click guard and FileProvider's folder cache) pointed at this test's application.
     */
    public static void freshApp() throws Exception {
        // With the choreographer paused, frames run only when the looper clock is advanced, so
        // endless animations cannot keep the looper from ever going idle.
        ShadowChoreographer.setPaused(true);
        setStatic(App.class, "baseApi", null);
        setStatic(App.class, "forumApi", null);
        setStatic(PrefsHelper.class, "appContext", RuntimeEnvironment.getApplication());
        // Each field is looked up by name; if one is not found, getDeclaredField throws and the
        // test fails in setup.
        setStatic(Class.forName("butterknife.internal.DebouncingOnClickListener"), "enabled", true);
        setStatic(androidx.core.content.FileProvider.class, "sCache", new java.util.HashMap<>());
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        // Needed for private fields; passing null as the target works because every field set here
        // is static.
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Idles the main looper until the condition holds; fails after about ten seconds. */
    public static <T> T until(Callable<T> condition) throws Exception {
        // 400 rounds, each advancing the looper 20 ms and sleeping 25 ms of real time, is about
        // ten seconds of sleeping before giving up.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            T value = condition.call();
            // Any non-null result other than Boolean.FALSE counts as done and is returned as is,
            // so conditions can yield an object such as an Intent as well as true.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            // The real sleep gives server threads time to answer; advancing the looper clock alone
            // does not wait for them.
            Thread.sleep(25);
        }
        throw new AssertionError("timed out waiting");
    }
}
