/*
 * Wraps a status and the numeric attachment ID nested under data.
 */
package net.cyveto.model;

import com.google.gson.annotations.SerializedName;

public class UploadResponse {
    @SerializedName("status")
    public int status;

    @SerializedName("data")
    public UploadData data;

    public class UploadData {
        @SerializedName("attachment_id")
        public int attachmentId;
    }
}
