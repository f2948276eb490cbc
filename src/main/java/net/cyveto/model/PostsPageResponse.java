/*
 * Wraps one page of posts with its page number, the total post count and the position of the first
 * unread post.
 */
package net.cyveto.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PostsPageResponse {

    @SerializedName("status")
    public int status;

    @SerializedName("data")
    public PostsPage data;

    public class PostsPage {
        /**
         * Typed as Object, so Gson leaves it as generic maps, lists or primitives instead of a
         * model class.
         */
        @SerializedName("attachmentParams")
        public Object attachmentParams;

        @SerializedName("firstUnreadPostPosition")
        public int firstUnreadPostPosition;

        @SerializedName("page")
        public int page;

        @SerializedName("posts")
        public List<ForumPost> posts;

        @SerializedName("totalPosts")
        public int totalPosts;
    }
}
