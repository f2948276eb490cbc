/*
 * Contract between SignupPresenter and the sign-up screen. Getters supply raw form values, where a
 * null gender or date part means no choice yet; the other methods show field errors, toggle the
 * button and report the outcome.
 */
package net.cyveto.core.signup;

public interface SignupView {

    String getMonth();

    String getDay();

    String getYear();

    String getLocation();

    String getGender();

    String getPassword();

    String getEmail();

    String getDob();

    String getUsername();

    void showEmailError();

    void showPasswordError();

    void showGenderError();

    void showLocationError();

    void showDobError();

    void showUsernameError();

    void setSignupEnabled(boolean enabled);

    void submitSignup();

    void showMessage(String message);

    void onSignupSuccess();

    void onSignupError();

    void clearDobError();
}
