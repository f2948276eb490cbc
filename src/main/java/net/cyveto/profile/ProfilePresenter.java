/*
 * Supports the profile screen with helpers that read screen arguments into model objects, a
 * digit-only number parser, and two network actions. registerFcmToken loads the user id and token
 * from preferences and sends the Firebase messaging token to the server. logout reuses those same
 * fields, so it sends the stored credentials only if registerFcmToken ran first; otherwise it
 * sends 0 and null. showProfile round-trips names and counts between the view's getters and
 * setters.
 */
package net.cyveto.profile;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import net.cyveto.App;
import net.cyveto.Arabicrap.R;
import net.cyveto.api.ApiService;
import net.cyveto.model.PostPosition;
import net.cyveto.model.StatusResponse;
import net.cyveto.model.ThreadSummary;
import net.cyveto.utils.PrefsHelper;

public class ProfilePresenter {
    private final ProfileView view;
    private final Context context;
    private ApiService api;

    private int userId;
    private String authToken;
    private String fcmToken;
    private String avatarUrl;
    private String username;
    private int followerCount;
    private int followingCount;
    private int messageCount;
    private int likeCount;

    public ProfilePresenter(ProfileView view, Context context) {
        this.view = view;
        this.context = context;
        api = App.getBaseApi();
    }

    /**
     * Keeps only characters for which Character.isDigit is true and parses them, so "1,234
     * followers" gives 1234. Input with no digits, or with more digits than fit in an int, makes
     * Integer.parseInt throw NumberFormatException.
     */
    public int parseDigits(String input) {
        int length = input.length();
        String onlyDigits = "";
        for (int i = 0; i < length; ++i) {
            if (Character.isDigit(input.charAt(i)))
                onlyDigits += input.charAt(i);
        }
        return Integer.parseInt(onlyDigits);
    }

    /**
     * Missing keys fall back to post id 0, position 0 and not liked.
     */
    public PostPosition readPostArgs(Bundle args) {
        int postId = 0;
        int position = 0;
        boolean liked = false;
        if (args.containsKey("profile_post_id")) {
            postId = args.getInt("profile_post_id");
        }
        if (args.containsKey("post_position")) {
            position = args.getInt("post_position");
        }
        if (args.containsKey("post_liked")) {
            liked = args.getBoolean("post_liked");
        }
        return new PostPosition(postId, position, liked);
    }

    public void registerFcmToken() {
        // Reloads the API and the user id and token on each call; logout later uses these same
        // fields.
        api = App.getBaseApi();
        userId = PrefsHelper.getInt("user_id", 0);
        authToken = PrefsHelper.getString("auth_token", "");
        // Firebase is initialised on the application context before the instance-id token is
        // requested. A null or empty token means nothing is sent.
        com.google.firebase.FirebaseApp.initializeApp(App.getContext());
        fcmToken = FirebaseInstanceId.getInstance().getToken();
        if (fcmToken != null && fcmToken.length() > 0) {
            api.registerPushToken(userId, authToken, fcmToken).enqueue(new Callback<StatusResponse>() {
                @Override
                public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                    // Only a successful HTTP response with a status other than 1 shows the error
                    // toast; HTTP error responses and network failures show nothing.
                    if (response.isSuccessful()) {
                        StatusResponse serverResponse = response.body();
                        if (serverResponse.status != 1) {
                            Toast.makeText(context, R.string.error_fetching_data, Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<StatusResponse> call, Throwable t) {
                    t.printStackTrace();
                }
            });
        }
    }

    public ThreadSummary readProfileArgs(Bundle args) {
        String avatar = "";
        if (args.containsKey("avatar")) {
            avatar = args.getString("avatar");
        }
        int conversationId = 0;
        if (args.containsKey("conversationId")) {
            conversationId = args.getInt("conversationId");
        }
        int replyCount = 0;
        if (args.containsKey("replyCount")) {
            replyCount = args.getInt("replyCount");
        }
        long startDate = 0;
        if (args.containsKey("startDate")) {
            startDate = args.getLong("startDate");
        }
        String title = "";
        if (args.containsKey("title")) {
            title = args.getString("title");
        }
        int userId = 0;
        if (args.containsKey("userId")) {
            // The "userId" argument is stored as a long and narrowed to int, so a value above
            // Integer.MAX_VALUE wraps around.
            userId = (int) args.getLong("userId");
        }
        String username = "";
        if (args.containsKey("username")) {
            username = args.getString("username");
        }
        // Each missing key keeps its default of "" or 0, and the final false is passed to
        // ThreadSummary as is.
        return new ThreadSummary(avatar, conversationId, replyCount, startDate, title, userId, username, false);
    }

    /**
     * Reads the profile fields from the view and writes them back unchanged; the avatar URL goes to
     * both the wall header and the navigation bar.
     */
    public void showProfile() {
        username = view.getUsername();
        avatarUrl = view.getAvatarUrl();
        followerCount = view.getFollowerCount();
        followingCount = view.getFollowingCount();
        messageCount = view.getMessageCount();
        likeCount = view.getLikeCount();

        view.setUsername(username);
        view.setHeaderAvatarUrl(avatarUrl);
        view.setFollowerCount(followerCount);
        view.setFollowingCount(followingCount);
        view.setMessageCount(messageCount);
        view.setLikeCount(likeCount);
        view.setNavbarAvatarUrl(avatarUrl);
    }

    public void logout() {
        // The success toast appears for any HTTP response, including error status codes; only a
        // network failure skips it.
        api.logout(userId, authToken)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        Toast.makeText(context, R.string.successfully_logged_out, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        t.printStackTrace();
                    }
                });
    }
}
