/*
 * Wraps a status code and a list of messages nested one level under data, as the JSON has them.
 */
package net.cyveto.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MessagesResponse {
    @SerializedName("status")
    public int status;

    @SerializedName("data")
    public MessagesData data;

    public class MessagesData {
        @SerializedName("messages")
        public List<Message> messages;
    }
}
