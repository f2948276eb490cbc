/*
 * Builds the navigation list from a JSON array. Fixed entry types get a localized title and the
 * guest link, while Link entries keep their own title with a link chosen by buildLink. Types that
 * match no case, compared case-sensitively, are skipped.
 */
package net.cyveto.utils;

import android.content.Context;

import java.util.ArrayList;

import net.cyveto.Arabicrap.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NavMenuParser {

    /**
     * Filled in array order by the constructor; empty if the JSON cannot be parsed at all.
     */
    public ArrayList<NavItem> items = new ArrayList<>();

    public NavMenuParser(String jsonString, Context appContext, String username, String hash) {
        JSONArray json;
        try {
            json = new JSONArray(jsonString);

            for (int i = 0; i < json.length(); i++) {
                // All four keys are required on every entry, user_link included; a missing one
                // throws, the catch ends the loop, and items keeps only the entries before it.
                JSONObject obj = json.getJSONObject(i);
                String title = obj.getString("title");
                String type = obj.getString("type");
                String link = obj.getString("guest_link");
                String linkLogged = obj.getString("user_link");

                switch (type) {
                    case "Forum":
                        items.add(new NavItem(NavItemType.FORUM, appContext.getString(R.string.forums), link));
                        break;
                    case "Recent":
                        items.add(new NavItem(NavItemType.RECENT, appContext.getString(R.string.recent), link));
                        break;
                    case "Inbox":
                        items.add(new NavItem(NavItemType.INBOX, appContext.getString(R.string.inbox), link));
                        break;
                    case "Profile":
                        items.add(new NavItem(NavItemType.PROFILE, appContext.getString(R.string.profile), link));
                        break;
                    case "Notifications":
                        items.add(new NavItem(NavItemType.NOTIFICATIONS, appContext.getString(R.string.notifications), link));
                        break;
                    case "Link":
                        items.add(new NavItem(NavItemType.LINK, title, buildLink(link, linkLogged, username, hash)));
                        break;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String buildLink(String link, String linkLogged, String username, String hash) {
        // An empty hash keeps the guest link; a null hash throws NullPointerException, which the
        // JSONException catch does not stop.
        String result = link;
        // A non-empty hash selects user_link and fills in placeholders. "/u/{username}?h={hash}"
        // with bob and abc becomes "/u/bob?h=abc". The values are put in as they are, $ and \
        // included. A null username becomes "null".
        if (hash.length() > 0) {
            result = linkLogged.replace("{username}", String.valueOf(username));
            result = result.replace("{hash}", hash);
        }
        return result;
    }

    /**
     * LOGIN and LOGOUT are never produced by this parser.
     */
    public enum NavItemType {
        PROFILE,
        FORUM,
        INBOX,
        RECENT,
        NOTIFICATIONS,
        LOGIN,
        LOGOUT,
        LINK
    }
}
