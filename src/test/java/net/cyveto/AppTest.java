package net.cyveto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import forumstub.ForumServer;

import java.util.ArrayList;
import java.util.List;

import net.cyveto.model.User;
import net.cyveto.utils.PrefsHelper;

import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the job tests: the forum stand-in is running with its seed data, and the app's statics
 * point at this test's application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ForumServer server;

    @Before
    public void startForum() throws Exception {
        Wait.freshApp();
        server = ForumServer.start(ForumServer.PORT);
    }

    @After
    public void forgetFirebase() {
        // Clears the FirebaseApp instances so the next test's application can initialise Firebase
        // afresh.
        FirebaseApp.clearInstancesForTest();
    }

    /** Logs in through the app's API and stores the session as LoginPresenter does. */
    protected User signIn(String username, String password) throws Exception {
        // execute() runs the request synchronously; if the server rejects the login, body() is
        // null and this line throws, failing the test.
        User user = App.getBaseApi().login(username, password).execute().body().data;
        PrefsHelper.putInt("user_id", user.userId);
        PrefsHelper.putString("username", user.username);
        PrefsHelper.putString("auth_token", user.authToken);
        PrefsHelper.putString("avatar", user.avatar);
        PrefsHelper.putString("hash", user.hash);
        return user;
    }

    /** Takes the forum stand-in off the network; the next test starts it again. */
    protected static void goOffline() {
        ((com.sun.net.httpserver.HttpServer) System.getProperties().remove("forumstub.http")).stop(0);
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start, postCreate, resume and visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Lays the view out on a tall screen, so that every row of a list in it is there. */
    protected static <T extends View> T laidOut(T view) throws Exception {
        // A condition that is always true returns after one 20 ms idle pass, so work already
        // posted to the looper runs before measuring.
        Wait.until(() -> true);
        // A 20000 px height is tall enough for a RecyclerView to bind and lay out every row of the
        // test lists.
        return laidOutNow(view, 20000);
    }

    /** Lays the view out at once, this tall, with no wait for the looper first. */
    protected static <T extends View> T laidOutNow(T view, int height) {
        // Both sizes are exact, so the view is 1080 px wide whatever it asks for.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, height);
        return view;
    }

    /** Waits until the list holds this many rows, then lays it out. */
    protected static RecyclerView laidOut(RecyclerView list, int rows) throws Exception {
        // The adapter check comes first because the activity may not have set one before its data
        // arrives.
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        return laidOut(list);
    }

    /** Waits for the next activity the given one starts. */
    protected static Intent nextStarted(Activity from) throws Exception {
        // getNextStartedActivity returns null until something is started, and each call consumes
        // the intent it returns.
        return Wait.until(() -> shadowOf(from).getNextStartedActivity());
    }

    protected static String started(Activity from) throws Exception {
        return nextStarted(from).getComponent().getClassName();
    }

    /** Waits until a toast with this text has been shown. */
    protected static void waitForToast(String text) throws Exception {
        Wait.until(() -> ShadowToast.showedToast(text));
    }

    /** Every text shown under the view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // GONE and INVISIBLE views are skipped with all their children; the walk is depth-first,
        // and empty texts are kept, so list indices stay stable.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
