package net.cyveto.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson fills the private fields, and callers only read them through the getters.
 */
public final class ResultResponse {
    @SerializedName("data")
    private ResultData data;
    @SerializedName("status")
    private int status;

    public final class ResultData {

        public final String getMessage() {
            throw null;
        }

        public final boolean isValid() {
            throw null;
        }

    }

    public final int getStatus() {
        return this.status;
    }

    public final ResultData getData() {
        return this.data;
    }
}
