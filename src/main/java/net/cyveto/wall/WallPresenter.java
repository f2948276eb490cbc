/*
 * Backs a profile wall: it loads a user's details and paged wall posts, and lets a new post be
 * sent. loadArguments reads the logged-in id and token from PrefsHelper and a user id from the
 * Bundle. fetchUserDetails, loadWall and createPost all send those fields, so loadArguments must
 * run first. loadWall keeps the posts to show in visibleItems, which grows page by page until a
 * refresh clears it. After each page the whole list is handed to the WallView.
 */
package net.cyveto.wall;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;

import net.cyveto.App;
import net.cyveto.Arabicrap.R;
import net.cyveto.api.ApiService;
import net.cyveto.model.LikedUser;
import net.cyveto.model.ProfilePost;
import net.cyveto.model.ProfilePostsResponse;
import net.cyveto.model.ProfileResponse;
import net.cyveto.model.StatusResponse;
import net.cyveto.utils.PrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class WallPresenter {
    private final ApiService api;
    private final WallView view;
    private final Context context;
    /**
     * userId is the logged-in id read from preferences, and viewerId is the user_id passed in the
     * Bundle; both stay 0 until loadArguments runs.
     */
    private int userId, viewerId;
    private String authToken, username, avatarUrl;
    private String logTag = "OtherUserWallActivity";
    /**
     * items holds only the latest page, while visibleItems collects the posts kept so far across
     * pages.
     */
    private ArrayList<ProfilePost> items;
    private ProfilePost newItem;
    private ProfilePost currentItem;
    private ArrayList<ProfilePost> visibleItems;

    public WallPresenter(WallView view, Context context){
        this.view = view;
        this.context = context;
        api = App.getBaseApi();
        visibleItems = new ArrayList<>();
    }

    public void onResume(){

    }

    public void fetchUserDetails(int userId){
        // The first argument is the logged-in id from the field and the second is the parameter;
        // because they share a name, this.userId is needed to reach the field.
        api.getUserDetails(this.userId, userId, authToken).enqueue(new Callback<ProfileResponse>() {
            @Override
            public void onResponse(Call<ProfileResponse> call, Response<ProfileResponse> response) {
                if(response.isSuccessful()){
                    ProfileResponse responseData = response.body();
                    if(responseData.status == 1){
                        ProfileResponse.ProfileData data = responseData.data;
                        // A username or avatar passed in the Bundle takes precedence, and the
                        // server's value is used only when none was passed. Follower and following
                        // counts are set from every successful response.
                        if(username == null)
                            view.setUsername(data.username);
                        if(avatarUrl == null)
                            view.setAvatarUrl(data.avatar);
                        view.setFollowerCount(data.followers_count);
                        view.setFollowingCount(data.following_count);
                    }
                    else{
                        Toast.makeText(context, R.string.error_fetching_user_details, Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    try {
                        JSONObject errorObject = new JSONObject(response.errorBody().string());
                        Log.d(logTag, response.toString());
                        final String message = errorObject.getJSONObject("error").getString("message");
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ProfileResponse> call, Throwable t) {
                // A failure is only logged, and the screen keeps whatever it showed.
                t.printStackTrace();
            }
        });
    }

    public void loadWall(int page, final Boolean refresh) {
        api.getProfilePosts(userId, viewerId, 10, page, authToken).enqueue(new Callback<ProfilePostsResponse>() {
            @Override
            public void onResponse(Call<ProfilePostsResponse> call, Response<ProfilePostsResponse> response) {
                // A refresh clears the list on any response, even an HTTP error, but not on a
                // network failure, which leaves the old posts in place.
                if(refresh){
                    visibleItems.clear();
                }
                if (response.isSuccessful()) {
                    ProfilePostsResponse jsonResponse = response.body();
                    if (jsonResponse.status == 1) {
                        items = (ArrayList<ProfilePost>) jsonResponse.data;
                        Boolean liked = false;
                        // The whole page is processed in one try, so any exception, such as a post
                        // whose likers list is null, ends in showLoadError and the list is not
                        // passed to the view. Posts added before the exception stay in
                        // visibleItems.
                        try {
                            for (int i = 0; i < items.size(); ++i) {
                                currentItem = items.get(i);
                                liked = false;

                                // Mark the post as liked if the current user is among its likers
                                ArrayList<LikedUser> likeUsers = (ArrayList<LikedUser>) currentItem.likeUsers;
                                // Stops at the first match: likers 5, 12 and 7 with userId 12 give
                                // true after two checks, while an empty list leaves false.
                                for (int j = 0; j < likeUsers.size(); ++j) {
                                    if (likeUsers.get(j).userId == userId) {
                                        liked = true;
                                        break;
                                    }
                                    liked = false;
                                }

                                // Moderated or deleted posts are dropped, and each kept post is
                                // copied with the computed liked flag; a page of 10 with 2
                                // moderated adds 8.
                                if(!currentItem.moderated && !currentItem.deleted) {
                                    newItem = new ProfilePost(
                                            currentItem.getProfilePostId(),
                                            currentItem.getProfileUserId(),
                                            currentItem.getUserId(),
                                            currentItem.getLikes(),
                                            currentItem.getCommentCount(),
                                            currentItem.getUsername(),
                                            currentItem.getMessage(),
                                            currentItem.getAvatar(),
                                            currentItem.postDate,
                                            liked);
                                    visibleItems.add(newItem);
                                }
                            }

                            // The check uses the whole accumulated list, so an empty later page
                            // does not bring up the empty state once earlier posts exist.
                            // showWallItems still runs when the list is empty.
                            if(visibleItems.size() != 0){
                                view.showContent();
                            }
                            else{
                                view.showEmptyState();
                            }
                            view.showWallItems(visibleItems);
                        }
                        catch (Exception e) {
                            view.showLoadError();
                            e.printStackTrace();
                        }
                    } else {
                        // A status other than 1 shows both the load error and a toast.
                        view.showLoadError();
                        Toast.makeText(context, R.string.error_loading_posts_please_try_again_after_sometime, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    try {
                        JSONObject errorObject = new JSONObject(response.errorBody().string());
                        final String message = errorObject.getJSONObject("error").getString("message");
                        // An empty server message suppresses the toast, but the load error is
                        // still shown, as it is when the body cannot be parsed.
                        if(message.length() > 0)
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        view.showLoadError();
                    }
                    catch (JSONException | IOException e) {
                        e.printStackTrace();
                        view.showLoadError();
                    }
                }
            }

            @Override
            public void onFailure(Call<ProfilePostsResponse> call, Throwable t) {
                t.printStackTrace();
                view.showLoadError();
            }
        });
    }

    public void loadArguments(Bundle arguments){
        // Preferences are read even when arguments is null; missing values become 0 and an empty
        // token.
        userId = PrefsHelper.getInt("user_id", 0);
        authToken = PrefsHelper.getString("auth_token", "");

        if(arguments != null){
            if(arguments.containsKey("user_id"))
                viewerId = arguments.getInt("user_id");
            if(arguments.containsKey("username"))
                username = arguments.getString("username");
            if(arguments.containsKey("avatar_url"))
                avatarUrl = arguments.getString("avatar_url");
        }
    }

    public void createPost(String message){
        // An empty message gets a toast, and no request is sent.
        if(message.length() != 0){
            api.createProfilePost(userId, viewerId, authToken, message).enqueue(new Callback<StatusResponse>() {
                @Override
                public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                    if(response.isSuccessful()){
                        StatusResponse jsonResponse = response.body();
                        // On success the view is only told that a post was created; the wall is
                        // not reloaded here.
                        if(jsonResponse.status == 1)
                            view.showPostCreated();
                        else
                            Toast.makeText(context, R.string.error_creating_post_please_try_again_after_some_time, Toast.LENGTH_SHORT).show();
                    }
                    else{
                        try {
                            JSONObject errorObject = new JSONObject(response.errorBody().string());
                            final String message = errorObject.getJSONObject("error").getString("message");
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<StatusResponse> call, Throwable t) {
                    t.printStackTrace();
                }
            });
        }
        else
            Toast.makeText(context, R.string.post_cannot_be_empty, Toast.LENGTH_SHORT).show();
    }
}
