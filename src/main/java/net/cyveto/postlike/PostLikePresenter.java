/*
 * Drives a single profile-post screen. restoreArguments fills the post fields from a Bundle and
 * the login fields from stored preferences, and showPost pushes them into the view. The like,
 * comment and comment-list actions send asynchronous API calls built from those same fields, so
 * restoreArguments has to run first or the requests go out with zero ids and a null token.
 * Callbacks show the server's message from an error body shaped as {"error":{"message":...}} as a
 * toast and otherwise only print stack traces. A posted comment triggers a reload of the first
 * comment page.
 */
package net.cyveto.postlike;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;

import net.cyveto.App;
import net.cyveto.api.ApiService;
import net.cyveto.model.ResultResponse;
import net.cyveto.utils.PrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PostLikePresenter {
    private final PostLikeView view;
    private final Context context;
    private final ApiService api;
    private int currentUserId;
    private String message;
    private String username;
    private int likeCount;
    private String postDate;
    private boolean liked;
    private boolean loaded;
    private String authToken;
    private String avatarUrl;
    /**
     * postId and postUserId identify the post and its author, taken from the "profile_post_id" and
     * "user_id" bundle keys. currentUserId comes from preferences under the same "user_id" name.
     */
    private int postId;
    private int postUserId;

    public PostLikePresenter(PostLikeView view, Context context) {
        this.view = view;
        this.context = context;
        api = App.getBaseApi();
    }

    /**
     * Posts the comment as the logged-in user. Only a successful HTTP response whose status is 1
     * counts as posted; the view is then notified and page 1 is reloaded with reload=true, so the
     * list is replaced rather than appended to.
     */
    private void postComment(String comment) {
        api.postProfilePostComment(currentUserId, postUserId, authToken, postId, comment)
                .enqueue(new Callback<ResultResponse>() {
                    @Override
                    public void onResponse(Call<ResultResponse> call, Response<ResultResponse> response) {
                        if (!response.isSuccessful()) {
                            try {
                                // The error body is parsed as JSON. A body that is not JSON or
                                // lacks error.message ends in the catch blocks with no toast.
                                JSONObject jObjError = new JSONObject(response.errorBody().string());
                                JSONObject error = jObjError.getJSONObject("error");
                                String message = error.getString("message");
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        } else {
                            ResultResponse serverResponse = response.body();
                            if (serverResponse.getStatus() == 1) {
                                view.onCommentPosted();
                                loadComments(1, true);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResultResponse> call, Throwable t) {
                        t.printStackTrace();
                    }
                });
    }

    /**
     * Sends the same like request whichever way toggleLike flipped the label, since the call
     * carries no like or unlike flag. Neither callback touches the view, so the label and count
     * stay as toggleLike set them.
     */
    private void sendLikeRequest() {
        api.likeProfilePost(currentUserId, postUserId, authToken, postId)
                .enqueue(new Callback<ResultResponse>() {
                    @Override
                    public void onResponse(Call<ResultResponse> call, Response<ResultResponse> response) {
                        // loaded is set for any HTTP response, successful or not, but stays
                        // unchanged when the call fails outright.
                        loaded = true;
                        if (!response.isSuccessful()) {
                            try {
                                JSONObject jObjError = new JSONObject(response.errorBody().string());
                                JSONObject error = jObjError.getJSONObject("error");
                                String message = error.getString("message");
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            ResultResponse serverResponse = response.body();
                            if (serverResponse.getStatus() == 1) {
                                ResultResponse.ResultData data = serverResponse.getData();
                                data.isValid();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResultResponse> call, Throwable t) {
                        t.printStackTrace();
                    }
                });
    }

    /**
     * Updates the view before the request is sent. With a count of "5" and the label "Like", the
     * label becomes "Unlike" and the count 6; with "Unlike" it becomes "Like" and 4. A first count
     * element that is not a plain integer makes Integer.parseInt throw NumberFormatException
     * before anything changes.
     */
    public void toggleLike() {
        int newCount = Integer.parseInt(view.getLikeCounts()[0]);
        if (view.getLikeText().toString().equals("Like")) {
            view.setLikeLabel("Unlike");
            newCount++;
        } else {
            view.setLikeLabel("Like");
            newCount--;
        }
        view.setLikeCount(newCount);
        sendLikeRequest();
    }

    /**
     * Fetches ten comments per page for the given page number. With reload true, the view is
     * cleared as soon as any HTTP response arrives, even an error response. A network failure
     * reaches onFailure, which does nothing, so the list stays as it was.
     */
    public void loadComments(int page, final Boolean reload) {
        api.getProfilePostComments(currentUserId, postUserId, authToken, postId, 10, page)
                .enqueue(new Callback<ResultResponse>() {
                    @Override
                    public void onResponse(Call<ResultResponse> call, Response<ResultResponse> response) {
                        if (reload) {
                            view.clearComments();
                        }
                        if (!response.isSuccessful()) {
                            try {
                                JSONObject jObjError = new JSONObject(response.errorBody().string());
                                JSONObject error = jObjError.getJSONObject("error");
                                String message = error.getString("message");
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            ResultResponse serverResponse = response.body();
                            if (serverResponse != null && serverResponse.getStatus() == 1) {
                                ResultResponse.ResultData data = serverResponse.getData();
                                if (data != null) {
                                    view.addComments(data.getComments());
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResultResponse> call, Throwable t) {
                    }
                });
    }

    /**
     * Each key is copied only if present, so missing keys keep the previous field values, which
     * start as 0, false or null. The token and current user id are reread from preferences on
     * every call, with defaults "" and 0.
     */
    public void restoreArguments(Bundle savedInstanceState) {
        if (savedInstanceState.containsKey("focus_reply")) {
            boolean focusReply = savedInstanceState.getBoolean("focus_reply");
        }
        if (savedInstanceState.containsKey("user_id")) {
            postUserId = savedInstanceState.getInt("user_id");
        }
        if (savedInstanceState.containsKey("profile_post_id")) {
            postId = savedInstanceState.getInt("profile_post_id");
        }
        if (savedInstanceState.containsKey("username")) {
            username = savedInstanceState.getString("username");
        }
        if (savedInstanceState.containsKey("message")) {
            message = savedInstanceState.getString("message");
        }
        if (savedInstanceState.containsKey("like_count")) {
            likeCount = savedInstanceState.getInt("like_count");
        }
        if (savedInstanceState.containsKey("post_date")) {
            postDate = savedInstanceState.getString("post_date");
        }
        if (savedInstanceState.containsKey("post_user_avatar")) {
            avatarUrl = savedInstanceState.getString("post_user_avatar");
        }
        if (savedInstanceState.containsKey("post_liked")) {
            liked = savedInstanceState.getBoolean("post_liked");
        }
        if (savedInstanceState.containsKey("post_position")) {
            int position = savedInstanceState.getInt("post_position");
        }

        authToken = PrefsHelper.getString("auth_token", "");
        currentUserId = PrefsHelper.getInt("user_id", 0);
    }

    public void submitCurrentComment() {
        postComment(view.getCommentText());
    }

    /**
     * username fills both the username and the author name. showLikeButton gets both the current
     * user id and the author id.
     */
    public void showPost() {
        view.setUsername(username);
        view.setMessage(message);
        view.setPostDate(postDate);
        view.setLikeCount(likeCount);
        view.setAvatarUrl(avatarUrl);
        view.showLikeButton(currentUserId, liked, postUserId);
        view.setAuthorName(username);
    }
}
