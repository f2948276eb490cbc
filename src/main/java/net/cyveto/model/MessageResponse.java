/*
 * Wraps a status code and a single Message parsed from the data key.
 */
package net.cyveto.model;

import com.google.gson.annotations.SerializedName;

public class MessageResponse {
    @SerializedName("status")
    public int status;

    @SerializedName("data")
    public Message data;
}
