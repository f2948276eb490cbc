/*
 * Screen operations the splash logic drives: opening the next screen, stored-credential login, and
 * reporting login, connection and license outcomes.
 */
package net.cyveto.core.splash;

public interface SplashView {

    void routeFromExtras();

    void openThreadPost();

    void openConversation();

    void openWallPost();

    void openWallPostLikesCount();

    void openWall();

    void openLogin();

    void loginWithStoredCredentials();

    void showLoginSuccess();

    void showConnectionError();

    void showLicenseExpired(String message);
}
