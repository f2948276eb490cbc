/*
 * Drives a screen that shows one attachment with its poster, date and like state, and sends like
 * requests for it. loadArguments fills the presenter's fields from a Bundle and from PrefsHelper.
 * showAttachment pushes those fields to the AttachmentView, and likePost uses them in an
 * asynchronous ApiService call. loadArguments has to run before the other two, because until then
 * the ids are 0, the strings null and isLiked false. The user learns the outcome of likePost only
 * through a toast.
 */
package net.cyveto.attachment;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;

import net.cyveto.App;
import net.cyveto.Arabicrap.R;
import net.cyveto.api.ApiService;
import net.cyveto.model.LikeResponse;
import net.cyveto.utils.PrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class AttachmentPresenter {
    private final ApiService api;
    private final AttachmentView view;
    private final Context context;
    private String authToken, date, username;
    /**
     * userId and postId come from the Bundle and loggedInUserId from the stored preferences; each
     * stays 0 when its source lacks the key.
     */
    private int userId, postId, attachmentIndex, likeCount, loggedInUserId;
    private boolean isLiked;

    public AttachmentPresenter(AttachmentView view, Context context){
        this.view = view;
        this.context = context;
        api = App.getBaseApi();
    }

    public void likePost(){
        // Arguments go in the order logged-in user, Bundle user, token, post. Nothing in this
        // callback changes isLiked, likeCount or the view, so the screen keeps the state set by
        // showAttachment.
        api.likePost(loggedInUserId, userId, authToken, postId).enqueue(new Callback<LikeResponse>() {
            @Override
            public void onResponse(Call<LikeResponse> call, Response<LikeResponse> response) {
                if(response.isSuccessful()){
                    LikeResponse responseData = response.body();
                    Context toastContext;
                    int toastMessageResId;
                    // Status 1 means the server accepted the toggle, and data.liked reports the
                    // state after it: true picks the liked message and false the unliked one.
                    if(responseData.status == 1){
                        if(responseData.data.liked){
                            toastContext = App.getContext();
                            toastMessageResId = R.string.post_liked;
                        }
                        else{
                            toastContext = App.getContext();
                            toastMessageResId = R.string.post_unliked;
                        }
                    }
                    else{
                        toastContext = context;
                        toastMessageResId = R.string.error_liking_post_please_try_again_after_sometime;
                    }
                    Toast.makeText(toastContext, toastMessageResId, Toast.LENGTH_SHORT).show();
                }
                else{
                    try {
                        // A non-2xx body is read as JSON of the form {"error":{"message":...}}; if
                        // it cannot be read or parsed, the exception is only printed and no toast
                        // appears.
                        JSONObject errorObject = new JSONObject(response.errorBody().string());
                        final String message = errorObject.getJSONObject("error").getString("message");
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<LikeResponse> call, Throwable t) {
                // A network failure is only logged, and the user sees nothing.
                t.printStackTrace();
            }
        });
    }

    public void loadArguments(Bundle arguments){
        if(arguments.containsKey("attachment_url"))
            arguments.getString("attachment_url");

        if(arguments.containsKey("username"))
            username = arguments.getString("username");

        if(arguments.containsKey("date"))
            date = arguments.getString("date");

        if(arguments.containsKey("avatar"))
            arguments.getString("avatar");

        if(arguments.containsKey("like_count")){
            likeCount = arguments.getInt("like_count");
        }

        if(arguments.containsKey("user_id")){
            userId = arguments.getInt("user_id");
        }

        if(arguments.containsKey("post_id")){
            postId = arguments.getInt("post_id");
        }

        if(arguments.containsKey("is_liked")){
            isLiked = arguments.getBoolean("is_liked");
        }

        if(arguments.containsKey("message")){
            arguments.getString("message");
        }

        if(arguments.containsKey("attachment_index"))
            attachmentIndex = arguments.getInt("attachment_index");

        String baseUrl = view.getBaseUrl();

        // Missing preferences fall back to an empty token and user id 0, and likePost sends those
        // values as they are.
        authToken = PrefsHelper.getString("auth_token", "");
        loggedInUserId = PrefsHelper.getInt("user_id", 0);

        // Attachment view URL; built here but not used further
        baseUrl += "api.php?action=attachment-view&attachment_id=" + attachmentIndex + "&visitor_id=" + loggedInUserId + "&token=" + authToken;
    }

    public void showAttachment(){
        view.setUsername(username);
        view.setDate(date);
        view.setLikeCount(likeCount);
        // A zero count hides the counter rather than showing 0; a count of 3, for example, is set
        // and shown.
        if(likeCount == 0)
            view.hideLikeCount();
        else
            view.showLikeCount();

        if(isLiked)
            view.showLikedState();
        else
            view.showUnlikedState();
    }
}
