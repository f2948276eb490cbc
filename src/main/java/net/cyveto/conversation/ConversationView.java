/*
 * View contract the conversation presenter drives to show, format, clear and append messages.
 */
package net.cyveto.conversation;

import net.cyveto.model.Message;

public interface ConversationView {
    public void addPost(Message post);
    public void setTitle(String title);
    public void onPostsLoaded();

    String formatContent(String html);

    void clearMessages();

    void appendReply(Message message_);
}
