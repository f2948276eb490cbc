/*
 * Wraps a status with a profile's username, avatar and follower and following counts, read by Gson
 * from JSON.
 */
package net.cyveto.model;

import com.google.gson.annotations.SerializedName;

public class ProfileResponse {

    @SerializedName("data")
    public ProfileData data;

    @SerializedName("status")
    public int status;

    public class ProfileData {
        @SerializedName("username")
        public String username;

        @SerializedName("avatar")
        public String avatar;

        @SerializedName("followers_count")
        public int followers_count;

        @SerializedName("following_count")
        public int following_count;

    }
}
