/*
 * Callbacks through which LoginPresenter reads the entered credentials and drives the login
 * screen's errors, navigation and button state.
 */
package net.cyveto.core.login;

public interface LoginView {

    String getUsername();

    String getPassword();

    void onCredentialsValid();

    void showUsernameError();

    void showPasswordError();

    void openRegistration();

    void showToast(String errorMessage);

    void showMessageWithLink(String errorMessage, String link);

    void onLoginSuccess();

    void onLoginFailed();

    void onLoginFinished();
}
