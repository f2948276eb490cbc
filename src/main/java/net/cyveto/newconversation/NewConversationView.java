/*
 * Screen contract for creating a conversation: loading toggles, clearing the form, a base URL for
 * avatars, and returning a result.
 */
package net.cyveto.newconversation;

import android.content.Intent;

public interface NewConversationView {

    void hideLoading();
    void clearRecipients();
    void clearTitle();
    void clearMessage();
    void finishWithResult(Intent intent);

    String getBaseUrl();

    void showLoading();
}
