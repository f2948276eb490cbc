/*
 * Makes the splash screen's decisions without holding state. It maps a notification type to a
 * destination, starts the license authorization, and checks stored credentials against the user
 * API before choosing between the wall and the login screen.
 */
package net.cyveto.core.splash;

import net.cyveto.api.ApiService;
import net.cyveto.api.AuthService;
import net.cyveto.model.User;
import net.cyveto.model.UserResponse;
import net.cyveto.utils.PrefsHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashPresenter {

    public void routeByType(final SplashView view, String type) {
        // A switch on a null String throws, and routeFromExtras checks for null before calling.
        // Unmatched types, such as an empty string, fall back to stored credentials.
        switch (type) {
            case "post":
                view.openThreadPost();
                break;
            case "conversation":
                view.openConversation();
                break;
            case "profile_post":
                view.openWallPost();
                break;
            case "profile_post_comment":
                view.openWallPostLikesCount();
                break;
            default:
                view.loginWithStoredCredentials();
                break;
        }
    }

    public void login(final SplashView view, AuthService loginService, String key, String domain) {
        loginService.authorize(key, domain).enqueue(new LoginCallback(this, view));
    }

    public void authenticate(final SplashView view, ApiService apiService, String authToken, String hash, int userId) {
        // Both token and hash must be non-empty for a server check; userId is sent as stored,
        // including the default 0.
        if (authToken.length() != 0 && hash.length() != 0) {
            apiService.getUser(userId, authToken).enqueue(new Callback<UserResponse>() {

                @Override
                public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                    if (response.isSuccessful()) {
                        UserResponse body = response.body();
                        // Only a 2xx reply with status 1 counts as logged in. The profile counts,
                        // fresh hash and ignored IDs are cached in preferences before the wall
                        // opens.
                        if (body != null && body.status == 1) {
                            view.showLoginSuccess();
                            User user = body.data;
                            PrefsHelper.putString("avatar", user.avatar);
                            PrefsHelper.putInt("followerCount", user.followersCount);
                            PrefsHelper.putInt("followingCount", user.followingCount);
                            PrefsHelper.putInt("messageCount", user.messageCount);
                            PrefsHelper.putInt("likeCount", user.likeCount);
                            PrefsHelper.putString("hash", user.hash);
                            PrefsHelper.saveIntList("IGNORED_LIST", user.ignored);
                            view.openWall();
                            return;
                        }
                    }
                    // Reached for a non-2xx reply, a missing body or any other status, so a
                    // rejected token leads to the login screen.
                    view.openLogin();
                }

                @Override
                public void onFailure(Call<UserResponse> call, Throwable t) {
                    // A network failure keeps the user on the splash screen with a toast rather
                    // than opening the login screen.
                    view.showConnectionError();
                }
            });
        } else {
            view.openLogin();
        }
    }
}
