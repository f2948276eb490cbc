/*
 * Reads a status and a result payload that holds a validity flag, a message and a list of profile
 * post comments. All fields are private and are read through final getters, so no code in these
 * classes sets them.
 */
package net.cyveto.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class ResultResponse {
    @SerializedName("data")
    private ResultData data;
    @SerializedName("status")
    private int status;

    public final class ResultData {
        @SerializedName("valid")
        private boolean valid;
        @SerializedName("message")
        private String message;
        /**
         * Null when the JSON has no comments key, since no initializer supplies a list.
         */
        @SerializedName("comments")
        private List<ProfilePostComment> comments;

        public final String getMessage() {
            return this.message;
        }

        public final boolean isValid() {
            return this.valid;
        }

        public final List<ProfilePostComment> getComments() {
            return this.comments;
        }

    }

    public final int getStatus() {
        return this.status;
    }

    public final ResultData getData() {
        return this.data;
    }
}
