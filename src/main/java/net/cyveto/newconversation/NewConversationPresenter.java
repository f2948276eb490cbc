/*
 * Creates a new private conversation. loadCredentials must run before createConversation, because
 * it fills the user id and auth token sent with the request. createConversation posts the title,
 * body and recipient usernames asynchronously. On success it clears the form and returns the new
 * conversation's details to the caller as Intent extras; otherwise it hides the loading indicator,
 * with a toast except on network failure.
 */
package net.cyveto.newconversation;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;

import net.cyveto.App;
import net.cyveto.Arabicrap.R;
import net.cyveto.model.ConversationDetailResponse;
import net.cyveto.api.ApiService;
import net.cyveto.utils.PrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class NewConversationPresenter {
    private final NewConversationView view;
    private final Context context;
    private ApiService apiClient;

    private int userId;
    private String authToken;

    public NewConversationPresenter(NewConversationView view, Context context) {
        this.view = view;
        this.context = context;
        this.apiClient = App.getBaseApi();
    }

    public void loadCredentials() {
        userId = PrefsHelper.getInt("user_id",0);
        authToken = PrefsHelper.getString("auth_token", "");
    }

    /**
     * Loading is shown before the request, and every callback path ends in either hideLoading or
     * finishWithResult.
     */
    public void createConversation(String title, String body, String usernames) {
        view.showLoading();
        Call<ConversationDetailResponse> createConversationCall =
                apiClient.createConversation(userId, authToken,
                        title, body, usernames);
        createConversationCall.enqueue(new Callback<ConversationDetailResponse>() {
            @Override
            public void onResponse(Call<ConversationDetailResponse> call, Response<ConversationDetailResponse> response) {
                if (response.isSuccessful()) {
                    ConversationDetailResponse createResponse = response.body();
                    if (createResponse.status == 1) {
                        ConversationDetailResponse.ConversationDetail conversation = createResponse.data;
                        Toast.makeText(context, R.string.conversation_successfully_created, Toast.LENGTH_SHORT).show();
                        view.clearRecipients();
                        view.clearTitle();
                        view.clearMessage();
                        Intent data = new Intent();
                        // The avatar extra is built from the view's base URL plus a fixed default
                        // avatar path, not taken from the response.
                        data.putExtra("avatar", view.getBaseUrl() + "styles/default/xenforo/avatars/avatar_l.png");
                        data.putExtra("conversationId", conversation.conversation_id);
                        data.putExtra("replyCount", conversation.reply_count);
                        // startDate carries the conversation's last_message_date, which for a
                        // just-created conversation is its first message.
                        data.putExtra("startDate", conversation.last_message_date);
                        data.putExtra("title", conversation.title);
                        data.putExtra("userId", conversation.user_id);
                        data.putExtra("username", conversation.username);
                        view.finishWithResult(data);
                    } else {
                        view.hideLoading();
                        Toast.makeText(context, R.string.error_creating_conversation, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    try {
                        // Expects a JSON body of the form {"error":{"message":...}}; if it does
                        // not parse, only a stack trace is printed before the loader is hidden.
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        Toast.makeText(context, jObjError.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                    view.hideLoading();
                }
            }

            @Override
            public void onFailure(Call<ConversationDetailResponse> call, Throwable t) {
                // Network failures hide the loader but show the user no message.
                t.printStackTrace();
                view.hideLoading();
            }
        });
    }
}
