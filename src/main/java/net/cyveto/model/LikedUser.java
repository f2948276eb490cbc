/*
 * Identifies one user in a like_users list by numeric ID.
 */
package net.cyveto.model;

import com.google.gson.annotations.SerializedName;

public class LikedUser {

    @SerializedName("user_id")
    public int userId;

}
