/*
 * Starts the app by sending the license key and domain through the forum API's authorize call,
 * with a LoginCallback that holds this activity as its view, and shows a spinner meanwhile.
 * routeFromExtras then picks the next screen from a "type" extra, guest access or stored
 * credentials. The deep-link openers rebuild their target screen's extras from the launching
 * intent's string extras, parsing numbers on the way. Outcomes are the wall, the login screen, a
 * connection-error toast, or a license-expired screen that replaces the task.
 */
package net.cyveto.core.splash;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import net.cyveto.App;
import net.cyveto.Arabicrap.R;
import net.cyveto.activities.ChatActivity;
import net.cyveto.activities.LicenseExpiryActivity;
import net.cyveto.activities.WallActivity;
import net.cyveto.activities.WallPostDetailActivity;
import net.cyveto.api.ApiService;
import net.cyveto.api.AuthService;
import net.cyveto.core.login.LoginActivity;
import net.cyveto.core.postlist.PostListActivity;
import net.cyveto.utils.PrefsHelper;
import net.cyveto.utils.TimeFormatter;

public class SplashActivity extends AppCompatActivity implements SplashView {

    /**
     * Looked up by ID in onCreate; only showConnectionError hides it, while the other exits
     * navigate away.
     */
    CircularProgressView progressView;

    /**
     * Two clients from App: apiService for user lookups and loginService for the license authorize
     * call.
     */
    ApiService  apiService;
    AuthService loginService;

    private SplashPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        apiService = App.getBaseApi();
        loginService = App.getForumApi();
        progressView = findViewById(R.id.progressView);
        startSetup();
    }

    private void startSetup() {
        presenter = new SplashPresenter();
        // The call is asynchronous and Retrofit delivers its result on the main thread, so the
        // spinner is made visible before any result arrives.
        presenter.login(this, loginService, getString(R.string.key), getString(R.string.domain));
        progressView.setVisibility(View.VISIBLE);
    }

    //---- Routing -----------------------------------------------------------

    @Override
    public void routeFromExtras() {
        Bundle extras = getIntent().getExtras();
        // A type extra takes priority over guest access and stored credentials; an unknown type
        // value still falls back to stored credentials in routeByType.
        if (extras != null
                && extras.containsKey("type")
                && extras.getString("type") != null) {
            presenter.routeByType(this, extras.getString("type"));
        } else if (getResources().getBoolean(R.bool.enable_guest_access)) {
            openWall();
        } else {
            loginWithStoredCredentials();
        }
    }

    //---- Activity launches -------------------------------------------------

    @Override
    public void openThreadPost() {
        Bundle extras = getIntent().getExtras();
        Intent threadIntent = new Intent(this, PostListActivity.class);
        // A missing extra, a null extras bundle or a non-numeric ID throws inside this block. The
        // exception is only printed, and the splash screen stays open without navigating.
        try {
            threadIntent.putExtra("thread_id", Integer.parseInt(extras.getString("thread_id")));
            threadIntent.putExtra("thread_title", extras.getString("thread_title"));
            threadIntent.putExtra("forum_title", extras.getString("forum_title"));
            threadIntent.putExtra("post_id", Integer.parseInt(extras.getString("post_id")));
            // The intent's "position" extra is passed on under the key post_position.
            threadIntent.putExtra("post_position", Integer.parseInt(extras.getString("position")));
            startActivity(threadIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openConversation() {
        Bundle extras = getIntent().getExtras();
        Intent chatIntent = new Intent(this, ChatActivity.class);
        try {
            chatIntent.putExtra("conversation_id", Integer.parseInt(extras.getString("conversation_id")));
            chatIntent.putExtra("conversation_title", extras.getString("conversation_title"));
            startActivity(chatIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openWallPost() {
        Bundle extras = getIntent().getExtras();
        Intent wallIntent = new Intent(this, WallPostDetailActivity.class);
        try {
            wallIntent.putExtra("user_id", Integer.parseInt(extras.getString("user_id")));
            wallIntent.putExtra("profile_post_id", Integer.parseInt(extras.getString("profile_post_id")));
            wallIntent.putExtra("username", extras.getString("username"));
            wallIntent.putExtra("message", extras.getString("message"));
            wallIntent.putExtra("like_count", Integer.parseInt(extras.getString("likes")));
            // post_date must be a numeric string; it is parsed to a Long and converted by
            // TimeFormatter before being passed on.
            wallIntent.putExtra("post_date", TimeFormatter.formatTimeAgo(Long.valueOf(extras.getString("post_date"))));
            wallIntent.putExtra("post_user_avatar", extras.getString("avatar"));
            // Both flags are fixed to false rather than read from the extras.
            wallIntent.putExtra("post_liked", false);
            wallIntent.putExtra("focus_reply", false);
            startActivity(wallIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openWallPostLikesCount() {
        Bundle extras = getIntent().getExtras();
        Intent likesIntent = new Intent(this, WallPostDetailActivity.class);
        try {
            likesIntent.putExtra("user_id", Integer.parseInt(extras.getString("user_id")));
            likesIntent.putExtra("profile_post_id", Integer.parseInt(extras.getString("profile_post_id")));
            likesIntent.putExtra("username", extras.getString("username"));
            likesIntent.putExtra("message", extras.getString("message"));
            // Same as openWallPost, except the like count is read from likes_count instead of
            // likes.
            likesIntent.putExtra("like_count", Integer.parseInt(extras.getString("likes_count")));
            likesIntent.putExtra("post_date", TimeFormatter.formatTimeAgo(Long.valueOf(extras.getString("post_date"))));
            likesIntent.putExtra("post_user_avatar", extras.getString("avatar"));
            likesIntent.putExtra("post_liked", false);
            likesIntent.putExtra("focus_reply", false);
            startActivity(likesIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openWall() {
        String firstScreen = getString(R.string.first_screen);
        Intent wallIntent = new Intent(this, WallActivity.class);
        wallIntent.putExtra("activity", firstScreen);
        startActivity(wallIntent);
        // Finishing keeps the splash screen out of the back stack, unlike openLogin, which leaves
        // it in place.
        finish();
    }

    @Override
    public void openLogin() {
        startActivity(new Intent(this, LoginActivity.class));
    }

    //---- Output ------------------------------------------------------------

    @Override
    public void showLoginSuccess() {
        Toast.makeText(this, R.string.user_successfully_logged_in, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showConnectionError() {
        progressView.setVisibility(View.GONE);
        Toast.makeText(this, R.string.please_check_your_internet_connection_and_try_again, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showLicenseExpired(String message) {
        Intent intent = new Intent(this, LicenseExpiryActivity.class);
        // An empty message is replaced with the could_not_connect_to_license_server string.
        intent.putExtra("message", message.length() > 0
                ? message
                : getString(R.string.could_not_connect_to_license_server));
        // The new-task and clear-task flags drop every activity in this task, so back navigation
        // cannot return past the expired-license screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    //---- Stored credentials ------------------------------------------------

    @Override
    public void loginWithStoredCredentials() {
        // Missing preferences default to empty strings and user ID 0, so authenticate skips the
        // network and opens the login screen.
        String auth = PrefsHelper.getString("auth_token", "");
        String hash = PrefsHelper.getString("hash", "");
        int userId = PrefsHelper.getInt("user_id", 0);
        presenter.authenticate(this, apiService, auth, hash, userId);
    }
}
