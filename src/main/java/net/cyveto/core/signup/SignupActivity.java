/*
 * Collects sign-up details and hands validation and submission to a SignupPresenter, which calls
 * back through the SignupView methods this activity implements. Username, email, password and
 * location are read straight from their text fields. Gender and date of birth come only from
 * dialog callbacks, which fill both the read-only fields and the selected* strings sent to the
 * server. When validateForm finds nothing blocking it calls submitSignup, which starts register
 * against the base API.
 */
package net.cyveto.core.signup;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;

import net.cyveto.App;
import net.cyveto.Arabicrap.R;
import net.cyveto.fragments.DatePickerFragment;
import net.cyveto.fragments.GenderDialogFragment;

public class SignupActivity extends AppCompatActivity
        implements GenderDialogFragment.GenderSelectedListener, DatePickerFragment.DateSetListener, SignupView {

    /**
     * Package-private so the view binder can assign them; they stay null until ButterKnife.bind
     * runs in onCreate.
     */
    EditText signUpUsernameField;
    EditText signUpEmailField;
    EditText signUpPasswordField;
    EditText signUpLocationField;
    EditText signUpGenderField;
    EditText signUpDOBField;
    Button   signupButton;
    TextView cyveToBrandingTextView;

    /**
     * These stay null until the matching dialog reports a choice. The presenter treats a null
     * gender or date part as missing, so null and the empty string mean different things here.
     */
    private String selectedGender;
    private String selectedDay;
    private String selectedMonth;
    private String selectedYear;

    private InputMethodManager inputMethodManager;
    private GenderDialogFragment genderDialog;
    private DatePickerFragment   dateDialog;
    private SignupPresenter      presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        // Must come before initFields and applyBrandingVisibility, which use the bound views at
        // once.
        ButterKnife.bind(this);
        initFields();
        initPresenter();
        applyBrandingVisibility();
    }

    private void initPresenter() {
        presenter = new SignupPresenter();
    }

    private void initFields() {
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // TYPE_NULL stops the keyboard from editing these two fields, so their text changes only
        // through the dialog callbacks.
        signUpGenderField.setInputType(InputType.TYPE_NULL);
        signUpDOBField.setInputType(InputType.TYPE_NULL);
        selectedGender = null;
        selectedDay = selectedMonth = selectedYear = null;
        genderDialog = new GenderDialogFragment();
        dateDialog = new DatePickerFragment();

        // With the location flag off, the field is hidden but still read, and its empty text
        // reaches the presenter as an empty location.
        if (!getResources().getBoolean(R.bool.location)) {
            signUpLocationField.setVisibility(View.GONE);
        }
    }

    private void applyBrandingVisibility() {
        if (!getResources().getBoolean(R.bool.enable_branding)) {
            cyveToBrandingTextView.setVisibility(View.GONE);
        }
    }

    //---- Button handlers ---------------------------------------------------

    public void OnSignupClick() {
        presenter.validateForm(this);
    }

    public void OnSignupDOBFieldClick() {
        dateDialog.show(getSupportFragmentManager(), getString(R.string.date_selector));
    }

    public void OnSignupDOBFocusChange(boolean hasFocus) {
        if (hasFocus) {
            // Clears a stale error only when a date was already chosen; an empty field keeps its
            // error until onDateSelected clears it.
            if (signUpDOBField.getText().toString().length() != 0) {
                signUpDOBField.setError(null);
            }
            dateDialog.show(getSupportFragmentManager(), getString(R.string.date_selector));
            inputMethodManager.hideSoftInputFromWindow(signUpGenderField.getWindowToken(), 0);
        }
    }

    public void OnSignupGenderFieldClick() {
        genderDialog.show(getSupportFragmentManager(), getString(R.string.gender_selector));
    }

    public void OnSignupGenderFocusChange(boolean hasFocus) {
        if (hasFocus) {
            genderDialog.show(getSupportFragmentManager(), getString(R.string.gender_selector));
            inputMethodManager.hideSoftInputFromWindow(signUpGenderField.getWindowToken(), 0);
        }
    }

    public void openCyveToWebsite(View view) {
        String url = getString(R.string.cyveto_link);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    //---- Callbacks ---------------------------------------------------------

    @Override
    public void onDateSelected(DialogFragment dialog, int day, int month, int year) {
        selectedDay = String.valueOf(day);
        // The month is stored one higher than received. A callback of day 5, month 0, year 1990
        // gives "5", "1" and "1990", which feed both the shown text and the request.
        selectedMonth = String.valueOf(month + 1);
        selectedYear = String.valueOf(year);
        signUpDOBField.setError(null);
        signUpDOBField.setText(getString(R.string.dob_format, selectedDay, selectedMonth, selectedYear));
    }

    @Override
    public void onGenderSelected(DialogFragment dialog, String gender) {
        signUpGenderField.setText(gender);
        signUpGenderField.setError(null);
        // A choice equal to the unspecified label, ignoring case, is stored as an empty string
        // rather than null, so it still passes validation. Any other choice is lowercased, e.g.
        // "Female" becomes "female".
        selectedGender = gender.compareToIgnoreCase(getString(R.string.unspecified)) == 0
                ? "" : gender.toLowerCase();
    }

    //---- View output -------------------------------------------------------

    @Override
    public void showUsernameError() {
        signUpUsernameField.setError(getString(R.string.field_cannot_be_left_blank));
    }

    @Override
    public void showEmailError() {
        signUpEmailField.setError(getString(R.string.field_cannot_be_left_blank));
    }

    @Override
    public void showPasswordError() {
        signUpPasswordField.setError(getString(R.string.field_cannot_be_left_blank));
    }

    @Override
    public void showGenderError() {
        // Sets the error only while no gender has been picked, so an unspecified choice stored as
        // "" never raises it.
        if (selectedGender == null) {
            signUpGenderField.setError(getString(R.string.field_cannot_be_left_blank));
        }
    }

    @Override
    public void showLocationError() {
        // Rechecks the location flag so a hidden field never shows an error; the presenter does
        // not treat this case as blocking.
        if (getResources().getBoolean(R.bool.location) && getLocation().length() == 0) {
            signUpLocationField.setError(getString(R.string.field_cannot_be_left_blank));
        }
    }

    @Override
    public void showDobError() {
        signUpDOBField.setError(getString(R.string.field_cannot_be_left_blank));
    }

    @Override
    public void clearDobError() {
        signUpDOBField.setError(null);
    }

    @Override
    public void setSignupEnabled(boolean enabled) {
        // Changes clickability only. The presenter turns it off while a request is in flight and
        // back on for each outcome.
        signupButton.setClickable(enabled);
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSignupSuccess() {
        Toast.makeText(this, R.string.your_account_has_been_created_verify_your_email, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onSignupError() {
        Toast.makeText(this, R.string.error_creating_your_account, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void submitSignup() {
        presenter.register(this, App.getBaseApi());
    }

    //---- View input --------------------------------------------------------

    @Override
    public String getUsername() {
        return signUpUsernameField.getText().toString();
    }

    @Override
    public String getEmail() {
        return signUpEmailField.getText().toString();
    }

    @Override
    public String getPassword() {
        return signUpPasswordField.getText().toString();
    }

    @Override
    public String getGender() {
        // Returns null before any choice and an empty string for the unspecified choice.
        return selectedGender;
    }

    @Override
    public String getLocation() {
        return signUpLocationField.getText().toString();
    }

    @Override
    public String getDay() {
        // Day, month and year are null until a date is picked, and register refuses to send while
        // any of them is null.
        return selectedDay;
    }

    @Override
    public String getMonth() {
        return selectedMonth;
    }

    @Override
    public String getYear() {
        return selectedYear;
    }

    @Override
    public String getDob() {
        return signUpDOBField.getText().toString();
    }
}
