/*
 * Screen hooks ReplyPresenter uses for message text, content access and reply completion.
 */
package net.cyveto.reply;

import android.content.ContentResolver;

public interface ReplyView {
    void onReplyPosted();

    ContentResolver getContentResolver();

    String getMessageText();

    void insertText(String text);
}
