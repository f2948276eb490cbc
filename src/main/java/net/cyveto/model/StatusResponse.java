/*
 * Carries only the numeric status Gson reads from a server reply.
 */
package net.cyveto.model;

import com.google.gson.annotations.SerializedName;

public class StatusResponse {
        @SerializedName("status")
        public int status;
}
