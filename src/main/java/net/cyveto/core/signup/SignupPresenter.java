/*
 * Holds the sign-up rules without touching Android views. validateForm reads every field through
 * SignupView, flags each blank one, and calls submitSignup only when no blocking check failed.
 * register sends the collected values to ApiService and maps the asynchronous reply onto the
 * view's success, message or error callbacks. The presenter keeps no state between calls.
 */
package net.cyveto.core.signup;

import java.io.IOException;

import net.cyveto.api.ApiService;
import net.cyveto.model.ActionResponse;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignupPresenter {

    public void validateForm(final SignupView view) {
        boolean errors = false;

        if (view.getUsername().length() == 0) {
            errors = true;
            view.showUsernameError();
        }
        if (view.getEmail().length() == 0) {
            errors = true;
            view.showEmailError();
        }
        if (view.getPassword().length() == 0) {
            errors = true;
            view.showPasswordError();
        }
        if (view.getGender() == null) {
            errors = true;
            view.showGenderError();
        }
        // A blank location reports an error but leaves errors false, so on its own it never stops
        // submission.
        if (view.getLocation().length() == 0) {
            view.showLocationError();
        }
        if (view.getDob().length() == 0) {
            errors = true;
            view.showDobError();
        } else {
            view.clearDobError();
        }
        if (!errors) {
            view.submitSignup();
        } else {
            view.setSignupEnabled(true);
        }
    }

    public void register(final SignupView view, ApiService api) {
        // Disabled first so a second tap cannot start a parallel request; each exit below turns it
        // back on.
        view.setSignupEnabled(false);

        String location = view.getLocation().length() > 0 ? view.getLocation() : "";
        // Gender and the three date parts stay null until their dialogs report a choice, so this
        // guard catches a form that reached register without them.
        boolean fieldsReady = view.getUsername() != null
                && view.getEmail() != null
                && view.getPassword() != null
                && view.getGender() != null
                && view.getDay() != null
                && view.getMonth() != null
                && view.getYear() != null;

        if (!fieldsReady) {
            view.onSignupError();
            view.setSignupEnabled(true);
            return;
        }

        api.register(
                view.getUsername(),
                view.getEmail(),
                view.getPassword(),
                view.getGender(),
                location,
                view.getDay(),
                view.getMonth(),
                view.getYear()
        ).enqueue(new Callback<ActionResponse>() {

            @Override
            public void onResponse(Call<ActionResponse> call, Response<ActionResponse> response) {
                view.setSignupEnabled(true);
                if (response.isSuccessful()) {
                    ActionResponse body = response.body();
                    // A 2xx reply counts as success only when its body is present with status 1;
                    // anything else gets the generic error.
                    if (body != null && body.status == 1) {
                        view.onSignupSuccess();
                    } else {
                        view.onSignupError();
                    }
                } else {
                    try {
                        // Expects an error body shaped like {"error":{"message":"..."}}.
                        // Unreadable or differently shaped bodies throw and end in the generic
                        // error.
                        JSONObject errorObj = new JSONObject(response.errorBody().string());
                        String message = errorObj.getJSONObject("error").getString("message");
                        if (message != null) {
                            view.showMessage(message);
                        } else {
                            view.onSignupError();
                        }
                    } catch (JSONException | IOException e) {
                        view.onSignupError();
                    }
                }
                view.setSignupEnabled(true);
            }

            @Override
            public void onFailure(Call<ActionResponse> call, Throwable t) {
                view.setSignupEnabled(true);
                view.onSignupError();
            }
        });
    }
}
