/*
 * Holds a status code and a nested liked flag as Gson parses them from JSON.
 */
package net.cyveto.model;

import com.google.gson.annotations.SerializedName;

public class LikeResponse {
    @SerializedName("data")
    public LikeData data;

    @SerializedName("status")
    public int status;

    public class LikeData{
        @SerializedName("liked")
        public boolean liked;
    }
}
