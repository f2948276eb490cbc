/*
 * Wraps a status and one User found under data.
 */
package net.cyveto.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserResponse {

    /**
     * Expose only takes effect with a Gson set to exclude fields that lack it.
     */
    @SerializedName("data")
    @Expose
    public User data;

    @SerializedName("status")
    public int status;
}
