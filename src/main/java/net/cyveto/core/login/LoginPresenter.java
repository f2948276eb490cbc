/*
 * Holds the login logic between a LoginView and the API. validateInput checks the username first,
 * then the password, and calls one view method; only the case with both filled leads on, through
 * onCredentialsValid, to performLogin. performLogin posts the credentials, stores the returned
 * user data in preferences when the status is 1, and reports the outcome back to the view.
 */
package net.cyveto.core.login;

import java.io.IOException;
import java.util.List;

import net.cyveto.App;
import net.cyveto.api.ApiService;
import net.cyveto.model.User;
import net.cyveto.model.UserResponse;
import net.cyveto.utils.PrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginPresenter {

    public void validateInput(LoginView view) {
        if (view.getUsername().length() == 0) {
            view.showUsernameError();
        } else if (view.getPassword().length() == 0) {
            view.showPasswordError();
        } else {
            view.onCredentialsValid();
        }
    }

    public void onSignupClicked(LoginView view) {
        view.openRegistration();
    }

    /**
     * Reads the credentials from the view again rather than taking them as arguments.
     */
    public void performLogin(final LoginView view) {
        ApiService apiClient = App.getBaseApi();

        Call<UserResponse> call = apiClient.login(view.getUsername(), view.getPassword());

        call.enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                if (response.isSuccessful()) {
                    UserResponse userResponse = response.body();

                    // A successful HTTP reply with no body or a status other than 1 counts as a
                    // failed login.
                    if (userResponse != null && userResponse.status == 1) {
                        User loginResponseData = userResponse.data;

                        // Other screens read these keys back; WallPostsAdapter, for one, reads
                        // auth_token and user_id when it is created.
                        PrefsHelper.putInt("user_id", loginResponseData.userId);
                        PrefsHelper.putString("username", loginResponseData.username);
                        PrefsHelper.putString("email", loginResponseData.email);
                        PrefsHelper.putString("auth_token", loginResponseData.authToken);
                        PrefsHelper.putString("avatar", loginResponseData.avatar);
                        PrefsHelper.putInt("followerCount", loginResponseData.followersCount);
                        PrefsHelper.putInt("followingCount", loginResponseData.followingCount);
                        PrefsHelper.putInt("messageCount", loginResponseData.messageCount);
                        PrefsHelper.putInt("likeCount", loginResponseData.likeCount);
                        PrefsHelper.putString("hash", loginResponseData.hash);

                        List<Integer> ignoredArray = loginResponseData.ignored;
                        PrefsHelper.saveIntList("IGNORED_LIST", ignoredArray);

                        view.onLoginSuccess();
                    } else {
                        view.onLoginFailed();
                    }
                } else {
                    // Error bodies are expected as {"error":{"message":...}} with an optional
                    // link; a link shows a dialog that can open it, otherwise a toast. A body that
                    // cannot be read is only logged, and the view then gets no message.
                    try {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        JSONObject errorObject = jsonObject.getJSONObject("error");
                        String errorMessage = errorObject.getString("message");
                        if (errorObject.has("link")) {
                            view.showMessageWithLink(errorMessage, errorObject.getString("link"));
                        } else {
                            view.showToast(errorMessage);
                        }
                    } catch (JSONException | IOException | NullPointerException e) {
                        e.printStackTrace();
                    }
                }
                // Reached after every branch of onResponse, so the view can turn its login button
                // back on.
                view.onLoginFinished();
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                // A network failure reports onLoginFailed before onLoginFinished.
                view.onLoginFailed();
                view.onLoginFinished();
            }
        });
    }
}
