/*
 * Holds a list of profile posts under data, with a status. The list starts empty before Gson fills
 * it.
 */
package net.cyveto.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ProfilePostsResponse {
    @SerializedName("data")
    public List<ProfilePost> data = new ArrayList<>();

    @SerializedName("status")
    public int status;

}
