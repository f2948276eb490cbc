/*
 * Starts the splash screen on a fresh app through Robolectric and expects its next activity to be
 * LicenseExpiryActivity. That screen is built from the very intent the splash started, and its
 * licence text view must then show the could_not_connect_to_license_server text.
 */
package net.cyveto.core.splash;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import net.cyveto.Arabicrap.R;
import net.cyveto.Wait;
import net.cyveto.activities.LicenseExpiryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void startWithoutLicenceServerEndsOnLicenceExpiry() throws Exception {
        Wait.freshApp();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = Wait.until(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(LicenseExpiryActivity.class.getName(), next.getComponent().getClassName());
        // Building from next rather than from a bare intent hands the screen whatever extras the
        // splash put on it.
        LicenseExpiryActivity expiry = Robolectric.buildActivity(LicenseExpiryActivity.class, next).setup().get();
        assertEquals(expiry.getString(R.string.could_not_connect_to_license_server),
                ((TextView) expiry.findViewById(R.id.licenseTextView)).getText().toString());
    }
}
