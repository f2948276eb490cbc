/*
 * Wraps a status with one page of a forum's thread list: the total thread count, child forum nodes
 * and thread rows.
 */
package net.cyveto.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ThreadListResponse {

    @SerializedName("status")
    public int status;

    @SerializedName("data")
    public ThreadList data;

    public class ThreadList {

        @SerializedName("total_threads")
        public int total_threads;

        @SerializedName("children")
        public List<ForumNode> children;

        @SerializedName("threads")
        public List<ThreadItem> threads;
    }
}
