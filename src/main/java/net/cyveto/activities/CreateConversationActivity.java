/*
 * Form for starting a conversation with recipients, a title and a first message, optionally opened
 * with a recipient prefilled from the "username" extra. The submit button checks that no field is
 * blank, and only then hands the three values to NewConversationPresenter.createConversation. The
 * view callbacks let the presenter lock and unlock the button through showLoading and hideLoading,
 * and empty single fields through the clear methods. finishWithResult returns RESULT_OK and its
 * intent to the caller.
 */
package net.cyveto.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;

import net.cyveto.Arabicrap.R;
import net.cyveto.newconversation.NewConversationPresenter;
import net.cyveto.newconversation.NewConversationView;

public class CreateConversationActivity extends AppCompatActivity implements NewConversationView {

    private NewConversationPresenter presenter;

    /**
     * Stays null when the extra is missing; an empty value is handled like a missing one.
     */
    private String prefilledUsername = null;

    /**
     * Hold the values read at the most recent submit tap.
     */
    private String recipients;
    private String title;
    private String message;

    private Button submitButton = null;

    private TextInputLayout recipientsContainer;
    private TextInputLayout titleContainer;
    private TextInputLayout messageContainer;

    private void initPresenter() {
        presenter = new NewConversationPresenter(this, getBaseContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_conversation);

        initPresenter();

        // Runs before any view is looked up, so it must not call back into methods that use the
        // containers.
        presenter.loadCredentials();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.create_conversation_appbar_title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Bundle d = getIntent().getExtras();
        if (d != null && d.containsKey("username")) {
            this.prefilledUsername = d.getString("username");
        }

        recipientsContainer = findViewById(R.id.recipientsEditTextContainer);
        titleContainer = findViewById(R.id.titleEditTextContainer);
        messageContainer = findViewById(R.id.messageEditTextContainer);
        submitButton = findViewById(R.id.createConversationButton);

        if (prefilledUsername != null && prefilledUsername.length() != 0) {
            recipientsContainer.getEditText().setText(prefilledUsername);
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recipients = String.valueOf(recipientsContainer.getEditText().getText());
                title = String.valueOf(titleContainer.getEditText().getText());
                message = String.valueOf(messageContainer.getEditText().getText());

                // validation, from a clean slate each time
                recipientsContainer.setError(null);
                titleContainer.setError(null);
                messageContainer.setError(null);
                // Each blank field gets its own error, so all blank fields are flagged in one tap
                // rather than only the first.
                if(recipients.length() == 0) {
                    recipientsContainer.setError(getString(R.string.field_cannot_be_left_blank));
                }

                if(title.length() == 0) {
                    titleContainer.setError(getString(R.string.field_cannot_be_left_blank));
                }

                if(message.length() == 0) {
                    messageContainer.setError(getString(R.string.field_cannot_be_left_blank));
                }

                // create message
                if(recipientsContainer.getError() == null && titleContainer.getError() == null && messageContainer.getError() == null) {
                    // Reached only when all three errors are still null. For example, a blank
                    // title leaves an error on titleContainer and this call is skipped.
                    presenter.createConversation(recipients,title, message);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden through the window token of a view on this screen; the
            // recipients container is the one used here.
            imm.hideSoftInputFromWindow(recipientsContainer.getWindowToken(), 0);

            // Up returns RESULT_CANCELED, so the caller can tell a cancel apart from a created
            // conversation.
            setResult(RESULT_CANCELED);
            finish();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void clearRecipients() {
        recipientsContainer.getEditText().setText("");
    }

    @Override
    public void clearMessage() {
        messageContainer.getEditText().setText("");
    }

    @Override
    public String getBaseUrl() {
        // Read from the same base_url string resource that App uses for its API base address.
        return getString(R.string.base_url);
    }

    @Override
    public void finishWithResult(Intent data) {
        setResult(RESULT_OK, data);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(recipientsContainer.getWindowToken(), 0);
        finish();
    }

    @Override
    public void hideLoading() {
        // Setting both clickable and enabled allows taps again and restores the enabled look.
        submitButton.setClickable(true);
        submitButton.setEnabled(true);
    }

    @Override
    public void clearTitle() {
        titleContainer.getEditText().setText("");
    }

    @Override
    public void showLoading() {
        // While loading is shown the button ignores taps, so a second tap cannot submit the form
        // again.
        submitButton.setClickable(false);
        submitButton.setEnabled(false);
    }
}
