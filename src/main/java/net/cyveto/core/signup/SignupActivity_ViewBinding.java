/*
 * Wires the sign-up layout to SignupActivity. Each view is looked up by ID, cast to its widget
 * type and stored in the activity's package-private fields. The button, gender and date fields
 * also get listeners that forward to the activity's handlers. It runs when ButterKnife.bind is
 * called in onCreate, before any handler can fire.
 */
package net.cyveto.core.signup;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.cyveto.Arabicrap.R;

public class SignupActivity_ViewBinding implements Unbinder {
  public SignupActivity_ViewBinding(final SignupActivity target, View source) {
    View view;
    // The description string names the field and methods, so a missing or mistyped view fails with
    // a readable exception at bind time rather than a later null dereference.
    view = Utils.findRequiredView(source, R.id.signUpButton, "field 'signupButton' and method 'OnSignupClick'");
    target.signupButton = Utils.castView(view, R.id.signUpButton, "field 'signupButton'", Button.class);
    // The debouncing listener ignores further clicks until its reset is posted, so a rapid double
    // tap calls OnSignupClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View p0) {
        target.OnSignupClick();
      }
    });
    target.signUpUsernameField = Utils.findRequiredViewAsType(source, R.id.signUpUsernameField, "field 'signUpUsernameField'", EditText.class);
    target.signUpEmailField = Utils.findRequiredViewAsType(source, R.id.signUpEmailField, "field 'signUpEmailField'", EditText.class);
    target.signUpPasswordField = Utils.findRequiredViewAsType(source, R.id.signUpPasswordField, "field 'signUpPasswordField'", EditText.class);
    view = Utils.findRequiredView(source, R.id.signUpGenderField, "field 'signUpGenderField', method 'OnSignupGenderFieldClick', and method 'OnSignupGenderFocusChange'");
    target.signUpGenderField = Utils.castView(view, R.id.signUpGenderField, "field 'signUpGenderField'", EditText.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View p0) {
        target.OnSignupGenderFieldClick();
      }
    });
    // The gender field reacts to both focus and click, so the dialog can open either way; the
    // focus handler receives only the new focus state.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      public void onFocusChange(View p0, boolean p1) {
        target.OnSignupGenderFocusChange(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.signUpDOBField, "field 'signUpDOBField', method 'OnSignupDOBFieldClick', and method 'OnSignupDOBFocusChange'");
    target.signUpDOBField = Utils.castView(view, R.id.signUpDOBField, "field 'signUpDOBField'", EditText.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View p0) {
        target.OnSignupDOBFieldClick();
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      public void onFocusChange(View p0, boolean p1) {
        target.OnSignupDOBFocusChange(p1);
      }
    });
    target.signUpLocationField = Utils.findRequiredViewAsType(source, R.id.signUpLocationField, "field 'signUpLocationField'", EditText.class);
    target.cyveToBrandingTextView = Utils.findRequiredViewAsType(source, R.id.cyveToBranding, "field 'cyveToBrandingTextView'", TextView.class);
  }

  /**
   * Nothing is released here; the fields and listeners stay set after unbind.
   */
  @Override
  public void unbind() {
  }
}
