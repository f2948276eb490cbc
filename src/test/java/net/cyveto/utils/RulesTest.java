/*
 * Checks helper rules one assertion at a time, then two screen hand-offs under Robolectric. In
 * those two, AppTest's start builds a screen and started gives the class name of the activity that
 * screen last started.
 */
package net.cyveto.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.gson.Gson;

import java.util.Arrays;

import net.cyveto.AppTest;
import net.cyveto.activities.WebBrowserActivity;
import net.cyveto.core.login.LoginActivity;
import net.cyveto.core.splash.LoginCallback;
import net.cyveto.core.splash.SplashActivity;
import net.cyveto.core.splash.SplashPresenter;
import net.cyveto.model.ResultResponse;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import retrofit2.Response;

/** The rules the jobs rest on: relative times, menu links, stored lists and answers from servers. */
public class RulesTest extends AppTest {

    @Test
    public void timesReadAsRelativeText() {
        long now = System.currentTimeMillis() / 1000;
        assertEquals("just now", TimeFormatter.formatTimeAgo(now - 5));
        // This call passes milliseconds while the others pass seconds, yet it expects the same
        // kind of answer, so the formatter has to tell the two units apart.
        assertEquals("5 minutes ago", TimeFormatter.formatTimeAgo((now - 300) * 1000));
        assertEquals("1 hour ago", TimeFormatter.formatTimeAgo(now - 3600));
        assertEquals("3 days ago", TimeFormatter.formatTimeAgo(now - 3 * 86400));
        assertEquals("2 months ago", TimeFormatter.formatTimeAgo(now - 61L * 86400));
        assertEquals("2 years ago", TimeFormatter.formatTimeAgo(now - 800L * 86400));
        // A time an hour ahead is expected to give null rather than any text.
        assertNull(TimeFormatter.formatTimeAgo(now + 3600));
    }

    @Test
    public void menuLinksFillInTheMemberOnlyWhenSignedIn() {
        // There are three items: a Forum with empty links, a Link whose user link holds the
        // {username} and {hash} slots, and one of type Unknown. The parser is expected to leave
        // the Unknown item out, so two items remain.
        String json = "[{\"title\":\"Forums\",\"type\":\"Forum\",\"guest_link\":\"\",\"user_link\":\"\"},"
                + "{\"title\":\"Help\",\"type\":\"Link\",\"guest_link\":\"http://h/help\",\"user_link\":\"http://h/u/{username}?h={hash}\"},"
                + "{\"title\":\"Odd\",\"type\":\"Unknown\",\"guest_link\":\"\",\"user_link\":\"\"}]";
        NavMenuParser member = new NavMenuParser(json, RuntimeEnvironment.getApplication(), "bob", "abc");
        assertEquals(2, member.items.size());
        assertEquals(NavMenuParser.NavItemType.FORUM, member.items.get(0).type);
        assertEquals("http://h/u/bob?h=abc", member.items.get(1).link);
        // A name holding $1 must come through as written, because in a String.replaceAll
        // replacement a dollar sign would be read as a group reference.
        assertEquals("http://h/u/jo$1?h=abc", new NavMenuParser(json, RuntimeEnvironment.getApplication(), "jo$1", "abc").items.get(1).link);
        // With an empty name and hash, the guest link is expected instead of the user link.
        assertEquals("http://h/help", new NavMenuParser(json, RuntimeEnvironment.getApplication(), "", "").items.get(1).link);
    }

    @Test
    public void storedListsAndPostTextRules() {
        PrefsHelper.saveIntList("ids", Arrays.asList(7, 9, 11));
        // The second save replaces the first list, so loading gives [4] and not the two lists
        // joined.
        PrefsHelper.saveIntList("ids", Arrays.asList(4));
        assertEquals(Arrays.asList(4), PrefsHelper.loadIntList("ids"));
        assertEquals("plain text", BracketStripper.stripBrackets("plain [unknown]text[/unknown]"));
        assertEquals(32, AvatarUtils.hash("nonce").length());
    }

    @Test
    public void aValidLicenceGoesOnToRouting() throws Exception {
        SplashActivity splash = start(SplashActivity.class);
        assertEquals(net.cyveto.activities.LicenseExpiryActivity.class.getName(), started(splash));
        // Built with Gson as a parsed server answer with status 1 and data.valid true. onResponse
        // gets a null call, so the test holds only if the callback never uses the call.
        ResultResponse valid = new Gson().fromJson("{\"status\":1,\"data\":{\"valid\":true}}", ResultResponse.class);
        new LoginCallback(new SplashPresenter(), splash).onResponse(null, Response.success(valid));
        assertEquals(LoginActivity.class.getName(), started(splash));
    }

    @Test
    public void aLoginErrorWithALinkOpensItFromTheDialog() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        // The link points at port 8089, which is ForumServer.PORT; clicking the dialog's neutral
        // button is expected to open it in WebBrowserActivity.
        login.showMessageWithLink("Confirm your email", "http://127.0.0.1:8089/confirm");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals(WebBrowserActivity.class.getName(), started(login));
    }
}
