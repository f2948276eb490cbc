/*
 * Login screen that forwards taps to a LoginPresenter and implements the LoginView callbacks the
 * presenter calls back. A login tap asks the presenter to check the two fields; only when both are
 * non-empty does onCredentialsValid make the button unclickable and start the network login, and
 * onLoginFinished turns the button back on when the request ends. Boolean resources hide the
 * branding and the sign-up button, and a URL resource decides whether registration opens in the
 * in-app browser or the sign-up screen.
 */
package net.cyveto.core.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import net.cyveto.App;
import net.cyveto.Arabicrap.R;
import net.cyveto.activities.WallActivity;
import net.cyveto.activities.WebBrowserActivity;
import net.cyveto.core.signup.SignupActivity;

public class LoginActivity extends AppCompatActivity implements LoginView {

    /**
     * These fields are package-private because LoginActivity_ViewBinding assigns them; they are
     * null until ButterKnife.bind runs in onCreate.
     */
    EditText loginUsernameField;

    EditText loginPasswordField;

    TextView cyveToBranding;

    Button loginButton;

    Button signUpButton;

    ScrollView scrollView;

    private LoginPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Must come after setContentView so the views exist, and before applyBrandingVisibility,
        // which uses the bound fields.
        ButterKnife.bind(this);

        applyBrandingVisibility();
        initPresenter();
    }

    private void initPresenter() {
        presenter = new LoginPresenter();
    }

    private void applyBrandingVisibility() {
        // The branding stays in the layout as empty space (INVISIBLE), while a hidden sign-up
        // button gives up its space (GONE).
        if (!getResources().getBoolean(R.bool.enable_branding)) {
            cyveToBranding.setVisibility(View.INVISIBLE);
        }

        if (!getResources().getBoolean(R.bool.enable_signup)) {
            signUpButton.setVisibility(View.GONE);
        }
    }

    /**
     * Public and without parameters because the binding class calls these click handlers directly.
     */
    public void OnClickCyveToBranding() {
        openCyveToSite();
    }

    public void OnLoginButtonClick() {
        presenter.validateInput(this);
    }

    public void OnScrollViewClick() {
        // Tapping the scroll view hides the keyboard; the username field supplies the window token
        // for this screen.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(loginUsernameField.getWindowToken(), 0);
    }

    public void OnSignupButtonClick() {
        presenter.onSignupClicked(this);
    }

    private void openCyveToSite() {
        String url = getString(R.string.cyveto_link);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    @Override
    public void onCredentialsValid() {
        // Made unclickable before the request so a second tap cannot start another login;
        // onLoginFinished turns it back on.
        loginButton.setClickable(false);
        presenter.performLogin(this);
    }

    @Override
    public void onLoginSuccess() {
        // The first_screen string is passed as the activity extra, and finish removes the login
        // screen from the back stack.
        String first_screen = getString(R.string.first_screen);
        Intent intent = new Intent(App.getContext(), WallActivity.class);
        intent.putExtra("activity", first_screen);
        startActivity(intent);
        finish();
    }

    @Override
    public void onLoginFailed() {
        loginButton.setClickable(false);
        Toast.makeText(this, R.string.login_failed, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onLoginFinished() {
        loginButton.setClickable(true);
    }

    @Override
    public void showUsernameError() {
        loginUsernameField.setError(getString(R.string.field_cannot_be_left_blank));
    }

    @Override
    public void showPasswordError() {
        loginPasswordField.setError(getString(R.string.field_cannot_be_left_blank));
    }

    @Override
    public void openRegistration() {
        Intent intent;

        // A non-empty register_url opens that page in the in-app browser; an empty one opens
        // SignupActivity.
        if (getResources().getString(R.string.register_url).length() > 0) {
            intent = new Intent(getApplicationContext(), WebBrowserActivity.class);
            intent.putExtra("link", getResources().getString(R.string.register_url));
        } else {
            intent = new Intent(LoginActivity.this, SignupActivity.class);
        }

        startActivity(intent);
    }

    @Override
    public void showMessageWithLink(String errorMessage, final String link) {
        AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this).create();
        alertDialog.setMessage(errorMessage);
        // The OK button both dismisses the dialog and opens the given link in the in-app browser.
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        Intent intent = new Intent(getApplicationContext(), WebBrowserActivity.class);
                        intent.putExtra("link", link);

                        startActivity(intent);
                    }
                });
        alertDialog.show();
    }

    @Override
    public void showToast(String errorMessage) {
        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
    }

    @Override
    public String getUsername() {
        return loginUsernameField.getText().toString();
    }

    @Override
    public String getPassword() {
        return loginPasswordField.getText().toString();
    }
}
