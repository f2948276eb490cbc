package net.cyveto.api;

import net.cyveto.model.ResultResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The licence server: answers whether the key is valid for the forum's domain.
 */
public interface AuthService {

    @FormUrlEncoded
    @POST("authorize")
    Call<ResultResponse> authorize(@Field("key") String key, @Field("domain") String domain);
}
