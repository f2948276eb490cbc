/*
 * Shows the "message" string from the launching intent's extras, both in licenseTextView and as a
 * long toast.
 */
package net.cyveto.activities;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import net.cyveto.Arabicrap.R;

public class LicenseExpiryActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_license_expiry);

        Bundle extras = getIntent().getExtras();
        // A missing "message" key gives null, which setText shows as empty text.
        String message = extras.getString("message");

        TextView licenseTextView = findViewById(R.id.licenseTextView);
        licenseTextView.setText(message);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
