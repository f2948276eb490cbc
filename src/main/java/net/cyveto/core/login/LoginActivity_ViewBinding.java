/*
 * Looks up the login screen's views by id, stores them in the activity's fields and attaches click
 * listeners that call its handler methods. Every lookup is required: a missing view or one of the
 * wrong type throws, naming the field and method in the message. The listeners are
 * DebouncingOnClickListener instances, which ignore a click that comes too soon after a previous
 * one.
 */
package net.cyveto.core.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.cyveto.Arabicrap.R;

public class LoginActivity_ViewBinding implements Unbinder {
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    target.loginUsernameField = Utils.findRequiredViewAsType(source, R.id.loginUsernameField, "field 'loginUsernameField'", EditText.class);
    target.loginPasswordField = Utils.findRequiredViewAsType(source, R.id.loginPasswordField, "field 'loginPasswordField'", EditText.class);
    // One local is reused for each clickable view: it is found once, cast into the field, then
    // given its listener.
    View view;
    view = Utils.findRequiredView(source, R.id.cyveToBranding, "field 'cyveToBranding' and method 'OnClickCyveToBranding'");
    target.cyveToBranding = Utils.castView(view, R.id.cyveToBranding, "field 'cyveToBranding'", TextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickCyveToBranding();
      }
    });
    view = Utils.findRequiredView(source, R.id.loginButton, "field 'loginButton' and method 'OnLoginButtonClick'");
    target.loginButton = Utils.castView(view, R.id.loginButton, "field 'loginButton'", Button.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnLoginButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.signupButton, "field 'signUpButton' and method 'OnSignupButtonClick'");
    target.signUpButton = Utils.castView(view, R.id.signupButton, "field 'signUpButton'", Button.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnSignupButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.loginScrollView, "field 'scrollView' and method 'OnScrollViewClick'");
    target.scrollView = Utils.castView(view, R.id.loginScrollView, "field 'scrollView'", ScrollView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnScrollViewClick();
      }
    });
  }

  /**
   * Nothing is cleared here, so the activity's fields keep their views after unbind.
   */
  @Override
  public void unbind() {
  }
}
