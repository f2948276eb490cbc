/*
 * Holds the numeric status that Gson reads from a server reply.
 */
package net.cyveto.model;

import com.google.gson.annotations.SerializedName;

public class ActionResponse {

    @SerializedName("status")
    public int status;
}
