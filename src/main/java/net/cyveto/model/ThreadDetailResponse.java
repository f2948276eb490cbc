/*
 * Wraps a status and one thread's details: its node and thread IDs, sticky flag, reply and view
 * counts, title, author and post date.
 */
package net.cyveto.model;

import com.google.gson.annotations.SerializedName;

public class ThreadDetailResponse {

    @SerializedName("status")
    public int status;

    @SerializedName("data")
    public ThreadDetail data;

    public class ThreadDetail {

        @SerializedName("node_id")
        public int node_id;

        @SerializedName("thread_id")
        public int thread_id;

        @SerializedName("sticky")
        public boolean sticky;

        @SerializedName("reply_count")
        public int reply_count;

        @SerializedName("view_count")
        public int view_count;

        @SerializedName("user_id")
        public int user_id;

        @SerializedName("title")
        public String title;

        @SerializedName("username")
        public String username;

        @SerializedName("avatar")
        public String avatar;

        /**
         * Boxed Long, so post_date is null when missing, while the int and boolean fields fall to
         * zero and false.
         */
        @SerializedName("post_date")
        public Long post_date;
    }
}
