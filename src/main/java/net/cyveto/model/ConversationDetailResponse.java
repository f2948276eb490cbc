/*
 * Wraps a status code and one conversation's details as Gson parses them from JSON.
 */
package net.cyveto.model;

import com.google.gson.annotations.SerializedName;

public class ConversationDetailResponse {

    @SerializedName("status")
    public int status;

    @SerializedName("data")
    public ConversationDetail data;

    public class ConversationDetail {

        @SerializedName("reply_count")
        public int reply_count;

        @SerializedName("username")
        public String username;

        @SerializedName("title")
        public String title;

        /**
         * Boxed Long, as is user_id, so a missing key leaves these null, while the int fields fall
         * to zero.
         */
        @SerializedName("last_message_date")
        public Long last_message_date;

        @SerializedName("user_id")
        public Long user_id;

        @SerializedName("conversation_id")
        public int conversation_id;
    }
}
