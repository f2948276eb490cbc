/*
 * Describes one attachment as Gson reads it from JSON. Its fields are private and have getters
 * only, so once Gson has built the object, no other code in this class can change them.
 */
package net.cyveto.model;

import com.google.gson.annotations.SerializedName;

public final class Attachment {
    @SerializedName("is_video")
    private boolean isVideo;
    @SerializedName("extension")
    private String extension;
    @SerializedName("thumbnail_url")
    private String thumbnailUrl;
    @SerializedName("view_url")
    private String viewUrl;
    @SerializedName("attachment_id")
    private int attachmentId;

    public final int getAttachmentId() {
        return this.attachmentId;
    }

    public final String getExtension() {
        return this.extension;
    }

    public final String getThumbnailUrl() {
        return this.thumbnailUrl;
    }

    public final String getViewUrl() {
        return this.viewUrl;
    }

    /**
     * Comes straight from the is_video key, and stays at the boolean default of false when that
     * key is absent.
     */
    public final boolean isVideo() {
        return this.isVideo;
    }


}
