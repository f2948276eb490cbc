/*
 * Holds a user's account data as Gson parses it: ID, name, avatar, hash, auth token, email,
 * several counts and a list of ignored user IDs.
 */
package net.cyveto.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class User {

    @SerializedName("user_id")
    public int userId;

    @SerializedName("username")
    public String username;

    @SerializedName("avatar")
    public String avatar;

    @SerializedName("hash")
    public String hash;

    @SerializedName("auth_token")
    public String authToken;

    @SerializedName("email")
    public String email;

    @SerializedName("like_count")
    public int likeCount;

    @SerializedName("followers_count")
    public int followersCount;

    @SerializedName("following_count")
    public int followingCount;

    @SerializedName("message_count")
    public int messageCount;

    /**
     * Null when the ignored key is absent, since no initializer supplies a list.
     */
    @SerializedName("ignored")
    public List<Integer> ignored;
}
