/*
 * Covers the account paths: the splash screen's licence check and its routing of
 * tapped-notification extras, stored-credential login, the login and sign-up forms, logout from
 * the drawer, the push services and the branding link. Most tests start an activity, act on it,
 * then check the next activity it started and the values PrefsHelper now holds. Splash tests first
 * let the splash's own licence check finish, so later starts can be read in order.
 */
package net.cyveto.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import java.util.Calendar;

import net.cyveto.App;
import net.cyveto.AppTest;
import net.cyveto.Arabicrap.R;
import net.cyveto.Wait;
import net.cyveto.activities.LicenseExpiryActivity;
import net.cyveto.activities.WallActivity;
import net.cyveto.api.AuthService;
import net.cyveto.core.login.LoginActivity;
import net.cyveto.core.postlist.PostListActivity;
import net.cyveto.core.signup.SignupActivity;
import net.cyveto.core.splash.SplashActivity;
import net.cyveto.core.splash.SplashPresenter;
import net.cyveto.activities.WallPostDetailActivity;
import net.cyveto.utils.PrefsHelper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import net.cyveto.fcm.MyFirebaseInstanceIDService;
import net.cyveto.fcm.MyFirebaseMessagingService;
import net.cyveto.profile.ProfilePresenter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import app.converter.gson.GsonConverterFactory;
import retrofit2.Retrofit;

public class AccountJobsTest extends AppTest {

    /**
     * Builds an AuthService against the given base URL with a Gson converter, so a test can point
     * the licence check at any server.
     */
    private static AuthService licenceServer(String base) {
        return new Retrofit.Builder().baseUrl(base).addConverterFactory(GsonConverterFactory.create())
                .build().create(AuthService.class);
    }

    /** Waits for a LicenseExpiryActivity start that carries this message. */
    private static void expectLicenceMessage(SplashActivity splash, String message) throws Exception {
        // Each getNextStartedActivity call consumes one start, so the poll walks through the
        // starts until one matches. A match needs LicenseExpiryActivity, the exact message, and
        // FLAG_ACTIVITY_CLEAR_TASK set, so the task is cleared behind it.
        Wait.until(() -> {
            Intent next = shadowOf(splash).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(LicenseExpiryActivity.class.getName())
                    && message.equals(next.getStringExtra("message"))
                    && (next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
        });
    }

    /**
     * The licence server's refusal text is passed on as the message. When nothing answers at the
     * second base, the fixed could_not_connect_to_license_server string is used instead.
     */
    @Test
    public void refusedLicenceShowsTheServersMessageAndNoAnswerTheConnectText() throws Exception {
        SplashActivity splash = start(SplashActivity.class);
        new SplashPresenter().login(splash, licenceServer("http://127.0.0.1:8089/licence/"), "", "localhost");
        expectLicenceMessage(splash, "This licence key is not valid for localhost.");
        new SplashPresenter().login(splash, licenceServer("http://127.0.0.1:1/"), "", "localhost");
        expectLicenceMessage(splash, splash.getString(R.string.could_not_connect_to_license_server));
    }

    /** A splash with these extras, once its own licence check (refused here) is done. */
    private SplashActivity splashWith(String... extras) throws Exception {
        // Extras come as key, value pairs, so ("type", "post") becomes putExtra("type", "post").
        // An odd count would index past the end and throw.
        Intent intent = new Intent();
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        SplashActivity splash = start(SplashActivity.class, intent);
        // Consumes the licence-expiry start that the splash makes on its own, so the next start
        // the test reads is the one routeFromExtras makes.
        assertEquals(LicenseExpiryActivity.class.getName(), started(splash));
        return splash;
    }

    /**
     * Notification extras arrive as strings and are renamed and converted. Position "12" becomes
     * the int post_position 12, and a profile post's post_date in epoch seconds becomes relative
     * text. A non-numeric conversation_id starts nothing, and an unknown type falls back to
     * LoginActivity.
     */
    @Test
    public void tappedNotificationsOpenTheirScreensWithRenamedExtras() throws Exception {
        SplashActivity post = splashWith("type", "post", "thread_id", "4", "thread_title", "T", "forum_title", "F",
                "post_id", "9", "position", "12");
        post.routeFromExtras();
        Intent intent = shadowOf(post).getNextStartedActivity();
        assertEquals(PostListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(12, intent.getIntExtra("post_position", -1));

        // One hour before now, in the seconds that post_date takes, so the detail screen gets
        // time_hour_ago.
        long hourAgo = System.currentTimeMillis() / 1000 - 3600;
        SplashActivity wall = splashWith("type", "profile_post", "user_id", "1", "profile_post_id", "2", "username", "bob",
                "message", "Hi", "likes", "3", "post_date", String.valueOf(hourAgo), "avatar", "");
        wall.routeFromExtras();
        intent = shadowOf(wall).getNextStartedActivity();
        assertEquals(WallPostDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(wall.getString(R.string.time_hour_ago), intent.getStringExtra("post_date"));

        SplashActivity bad = splashWith("type", "conversation", "conversation_id", "x");
        bad.routeFromExtras();
        assertNull(shadowOf(bad).getNextStartedActivity());

        SplashActivity unknown = splashWith("type", "something");
        unknown.routeFromExtras();
        assertEquals(LoginActivity.class.getName(), started(unknown));
    }

    /**
     * A stored session logs in again, opens the wall and stores the server's fresh profile
     * figures. followerCount is set to 0 first, so the 2 must come from the server. A token the
     * server refuses sends the user to LoginActivity.
     */
    @Test
    public void storedLoginRefreshesTheProfileAndOpensTheWall() throws Exception {
        signIn("alice", "alice123");
        PrefsHelper.putInt("followerCount", 0);
        SplashActivity splash = splashWith();
        splash.loginWithStoredCredentials();
        assertEquals(WallActivity.class.getName(), started(splash));
        assertEquals(2, PrefsHelper.getInt("followerCount", 0));

        PrefsHelper.putString("auth_token", "stale");
        SplashActivity refused = splashWith();
        refused.loginWithStoredCredentials();
        assertEquals(LoginActivity.class.getName(), started(refused));
    }

    /**
     * Empty fields set an error before any request is made. A wrong password shows the server's
     * message. The right password opens the wall, finishes the login screen and stores the
     * username and a non-empty token.
     */
    @Test
    public void logInStoresTheSessionAndOpensTheWall() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        EditText username = login.findViewById(R.id.loginUsernameField);
        EditText password = login.findViewById(R.id.loginPasswordField);
        login.findViewById(R.id.loginButton).performClick();
        assertEquals(login.getString(R.string.field_cannot_be_left_blank), username.getError().toString());

        username.setText("alice");
        password.setText("wrong");
        login.OnLoginButtonClick();
        waitForToast("Incorrect password. Please try again.");

        password.setText("alice123");
        login.OnLoginButtonClick();
        assertEquals(WallActivity.class.getName(), started(login));
        assertTrue(login.isFinishing());
        assertEquals("alice", PrefsHelper.getString("username", ""));
        assertFalse(PrefsHelper.getString("auth_token", "").isEmpty());
        assertEquals(1, PrefsHelper.loadIntList("IGNORED_LIST").size() + 1);
    }

    /**
     * The sign-up button opens SignupActivity. A full form creates an account that can log in at
     * once, and a taken username brings the server's uniqueness message.
     */
    @Test
    public void signUpCreatesAnAccountThatCanLogIn() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.signupButton).performClick();
        assertEquals(SignupActivity.class.getName(), started(login));

        SignupActivity signup = start(SignupActivity.class);
        ((EditText) signup.findViewById(R.id.signUpUsernameField)).setText("dave");
        ((EditText) signup.findViewById(R.id.signUpEmailField)).setText("dave@example.com");
        ((EditText) signup.findViewById(R.id.signUpPasswordField)).setText("dave123");
        ((EditText) signup.findViewById(R.id.signUpLocationField)).setText("Lisbon");
        // "Unspecified" is kept as an empty gender.
        signup.onGenderSelected(null, "Unspecified");
        assertEquals("", signup.getGender());
        // The month argument counts from 0, so 2 is shown as "3": day 5, month 3, year 1990
        // through dob_format.
        signup.onDateSelected(null, 5, 2, 1990);
        assertEquals(signup.getString(R.string.dob_format, "5", "3", "1990"), signup.getDob());
        signup.OnSignupClick();
        waitForToast(signup.getString(R.string.your_account_has_been_created_verify_your_email));
        assertEquals("dave", App.getBaseApi().login("dave", "dave123").execute().body().data.username);

        SignupActivity again = start(SignupActivity.class);
        ((EditText) again.findViewById(R.id.signUpUsernameField)).setText("alice");
        ((EditText) again.findViewById(R.id.signUpEmailField)).setText("other@example.com");
        ((EditText) again.findViewById(R.id.signUpPasswordField)).setText("x");
        again.onGenderSelected(null, "Male");
        again.onDateSelected(null, 1, 0, 2000);
        again.OnSignupClick();
        waitForToast("Usernames must be unique. The specified username is already in use.");
    }

    /**
     * When signed in, the drawer's last item is Logout. Confirming its dialog opens LoginActivity
     * and clears the stored token, and the server then answers that token with 401.
     */
    @Test
    public void logOutRemovesTheSessionAndEndsTheServersToken() throws Exception {
        String token = signIn("alice", "alice123").authToken;
        WallActivity wall = start(WallActivity.class);
        shadowOf(wall).clearNextStartedActivities();
        android.view.Menu menu = ((com.google.android.material.navigation.NavigationView) wall.findViewById(R.id.nav_view)).getMenu();
        wall.onNavigationItemSelected(menu.getItem(menu.size() - 1));
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), started(wall));
        assertEquals("", PrefsHelper.getString("auth_token", ""));
        // Polled rather than checked once, so the test does not depend on when the server finishes
        // ending the token.
        Wait.until(() -> App.getBaseApi().getUser(1, token).execute().code() == 401);
    }

    /**
     * Without Play Services no push token exists: registerFcmToken still sets up exactly one
     * FirebaseApp, and getToken stays null. A token refresh then removes the stored fcm_token, so
     * the default "none" is read back, and an empty message is handled without a crash.
     */
    @Test
    public void pushSendsNoTokenWithoutPlayServicesAndServicesRun() throws Exception {
        signIn("alice", "alice123");
        new ProfilePresenter(start(WallActivity.class), RuntimeEnvironment.getApplication()).registerFcmToken();
        assertTrue(FirebaseApp.getApps(RuntimeEnvironment.getApplication()).size() == 1);
        assertNull(FirebaseInstanceId.getInstance().getToken());

        PrefsHelper.putString("fcm_token", "old");
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        assertEquals("none", PrefsHelper.getString("fcm_token", "none"));
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(new android.os.Bundle()));
        // Drops the Firebase instances this test made, so a later test starts with none.
        FirebaseApp.clearInstancesForTest();
    }

    /**
     * The branding view starts an ACTION_VIEW intent whose data is the cyveto_link string.
     */
    @Test
    public void brandingOpensTheCyvetoSite() {
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.cyveToBranding).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(login.getString(R.string.cyveto_link), intent.getDataString());
    }
}
