/*
 * Carries a single hash string that Gson reads from the hash key.
 */
package net.cyveto.model;

import com.google.gson.annotations.SerializedName;

public class HashResponse {
    @SerializedName("hash")
    public String hash;
}
