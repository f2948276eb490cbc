/*
 * Drives the screen for one conversation. loadArguments reads the stored user id and auth token,
 * plus the conversation id and title from the bundle. loadPosts then fetches a page of messages
 * and sendReply posts a new one, both through the same API service and both run asynchronously
 * with Retrofit's enqueue. loadArguments must run first, or every request goes out with userId and
 * conversationId at 0 and authToken null. On success each message body passes through
 * view.formatContent before the view sees it; on failure the user gets a toast, or nothing for
 * network errors.
 */
package net.cyveto.conversation;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;

import net.cyveto.App;
import net.cyveto.Arabicrap.R;
import net.cyveto.model.Message;
import net.cyveto.model.MessageResponse;
import net.cyveto.model.MessagesResponse;
import net.cyveto.api.ApiService;
import net.cyveto.utils.PrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ConversationPresenter {

    private final Context context;
    private final ConversationView view;
    private final ApiService apiClient;

    /**
     * Set only by loadArguments and sent with every request, so these hold their defaults (0 or
     * null) until it has run.
     */
    private int userId;
    private String authToken;
    private String conversationTitle;
    private int conversationId;
    /**
     * Replaced, not appended to, on each successful loadPosts, so it holds only the most recently
     * loaded page.
     */
    private ArrayList<Message> posts = new ArrayList<>();

    public ConversationPresenter(ConversationView view, Context context) {
        this.view = view;
        this.context = context;
        this.apiClient = App.getBaseApi();
    }

    public void loadArguments(Bundle arguments) {
        userId = PrefsHelper.getInt("user_id", 0);
        PrefsHelper.getString("username", "");
        authToken = PrefsHelper.getString("auth_token", "");
        PrefsHelper.getString("avatar", "");

        // When the key is absent conversationId keeps its current value, which is 0 on a fresh
        // presenter.
        if (arguments.containsKey("conversation_id")) {
            conversationId = arguments.getInt("conversation_id");
        }

        // The view title is set only when the bundle carries a title; otherwise the view keeps
        // whatever title it had.
        if (arguments.containsKey("conversation_title")) {
            conversationTitle = arguments.getString("conversation_title");
            view.setTitle(conversationTitle);
            Log.d("title_test", "title = " + conversationTitle);
        }
    }

    /**
     * Asks for the given page with 10 messages per page. refresh must not be null, because it is
     * unboxed inside the callback.
     */
    public void loadPosts(int page, final Boolean refresh) {
        Call<MessagesResponse> getPostsCall = apiClient.getConversationMessages(
                userId,
                authToken,
                conversationId,
                10,
                page);
        getPostsCall.enqueue(new Callback<MessagesResponse>() {
            @Override
            public void onResponse(Call<MessagesResponse> call, Response<MessagesResponse> response) {
                // Clearing happens before the success check, so a refresh whose request comes back
                // unsuccessful still leaves the view empty.
                if (refresh) view.clearMessages();
                if (response.isSuccessful()) {
                    MessagesResponse callResponse = response.body();
                    // A status of 1 marks API-level success; any other value falls through to the
                    // generic fetch-error toast even though the HTTP call succeeded.
                    if (callResponse.status == 1) {
                        MessagesResponse.MessagesData tapatalkMessages = callResponse.data;
                        posts = (ArrayList<Message>) tapatalkMessages.messages;

                        for (int i = 0; i < posts.size(); i++) {
                            Message post = posts.get(i);
                            // Each message's HTML is rewritten in place before it is added, and
                            // onPostsLoaded fires once after the whole page has been added.
                            post.setMessage(view.formatContent(post.getMessage()));
                            view.addPost(post);
                        }

                        view.onPostsLoaded();
                    } else {
                        Toast.makeText(context, R.string.error_fetching_conversation_please_try_again_after_some_time, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    try {
                        // The error body is expected to be JSON shaped like
                        // {"error":{"message":...}}; if it is not, or reading it fails, the
                        // exception is only printed and no toast appears.
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        Toast.makeText(context, jObjError.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<MessagesResponse> call, Throwable t) {
                // Network-level failures are only printed; the view gets no callback and the user
                // sees no message.
                t.printStackTrace();
            }
        });
    }

    public void sendReply(String message) {
        Call<MessageResponse> sendReplyCall = apiClient.replyToConversation(
                userId,
                authToken,
                conversationId,
                message);
        sendReplyCall.enqueue(new Callback<MessageResponse>() {
            @Override
            public void onResponse(Call<MessageResponse> call, Response<MessageResponse> response) {
                if (response.isSuccessful()) {
                    MessageResponse callResponse = response.body();
                    if (callResponse.status == 1) {
                        // The server returns the stored reply, which is formatted like loaded
                        // posts and appended to the view instead of reloading the page.
                        Message message = callResponse.data;
                        message.setMessage(view.formatContent(message.getMessage()));
                        view.appendReply(message);
                    } else {
                        Toast.makeText(context, R.string.error_sending_reply_please_try_again_after_some_time, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        Toast.makeText(context, jObjError.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<MessageResponse> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

}
