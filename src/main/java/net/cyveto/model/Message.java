/*
 * Represents one chat message parsed by Gson; its fields are public and can be read directly or
 * through the getters.
 */
package net.cyveto.model;

import com.google.gson.annotations.SerializedName;

import net.cyveto.utils.TimeFormatter;

public class Message {

    @SerializedName("username")
    public String username;

    @SerializedName("avatar")
    public String avatar;

    @SerializedName("message_date")
    public Long messageDate;

    @SerializedName("message")
    public String message;

    @SerializedName("user_id")
    public int userId;

    public String getAvatar() {
        return avatar;
    }

    /**
     * The only setter, so the message text is the one value callers replace after parsing.
     */
    public void setMessage(String msg){
        message = msg;
    }

    public String getMessage() {
        return message;
    }

    public int getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Gives a clock time through formatClock, where the other models give relative "time ago"
     * text.
     */
    public String getFormattedMessageDate(){
        return TimeFormatter.formatClock(messageDate);
    }
}
