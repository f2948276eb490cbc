package net.cyveto;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowChoreographer;

/**
 * Test helper: the app's spinners animate for ever, so frames only come when a test moves the
 * clock; answers from the server arrive on OkHttp's threads and are posted to the main looper.
 */
public final class Wait {
    private Wait() {
    }

    public static void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /** Idles the main looper until the condition holds; fails after about ten seconds. */
    public static <T> T until(Callable<T> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out waiting");
    }
}
