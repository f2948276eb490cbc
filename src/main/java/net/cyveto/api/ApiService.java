package net.cyveto.api;

import net.cyveto.model.ActionResponse;
import net.cyveto.model.ConversationDetailResponse;
import net.cyveto.model.LikeResponse;
import net.cyveto.model.MessageResponse;
import net.cyveto.model.MessagesResponse;
import net.cyveto.model.PostsPageResponse;
import net.cyveto.model.ProfilePostsResponse;
import net.cyveto.model.ProfileResponse;
import net.cyveto.model.ResultResponse;
import net.cyveto.model.StatusResponse;
import net.cyveto.model.ThreadDetailResponse;
import net.cyveto.model.ThreadListResponse;
import net.cyveto.model.UploadResponse;
import net.cyveto.model.UserResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * The forum's API at base_url. Every call names its action in the query; reads are GETs, changes
 * are form POSTs. Success has status 1; an error is a non-2xx reply with {"error":{"message"}}.
 */
public interface ApiService {

    // ---- accounts

    @FormUrlEncoded
    @POST("api.php?action=register")
    Call<ActionResponse> register(@Field("username") String username, @Field("email") String email,
                                  @Field("password") String password, @Field("gender") String gender,
                                  @Field("location") String location, @Field("dob_day") String day,
                                  @Field("dob_month") String month, @Field("dob_year") String year);

    @FormUrlEncoded
    @POST("api.php?action=login")
    Call<UserResponse> login(@Field("username") String username, @Field("password") String password);

    @GET("api.php?action=user")
    Call<UserResponse> getUser(@Query("user_id") int userId, @Query("token") String authToken);

    @FormUrlEncoded
    @POST("api.php?action=logout")
    Call<ResponseBody> logout(@Field("user_id") int userId, @Field("token") String authToken);

    @FormUrlEncoded
    @POST("api.php?action=push-token")
    Call<StatusResponse> registerPushToken(@Field("user_id") int userId, @Field("token") String authToken,
                                           @Field("push_token") String pushToken);

    // ---- forums and threads

    @GET("api.php?action=forums")
    Call<ResponseBody> getForums(@Query("visitor_id") int visitorId, @Query("user_id") int userId,
                                 @Query("token") String authToken);

    @GET("api.php?action=threads")
    Call<ThreadListResponse> getThreads(@Query("visitor_id") int visitorId, @Query("user_id") int userId,
                                        @Query("node_id") int nodeId, @Query("username") String username,
                                        @Query("limit") int limit, @Query("page") int page);

    @FormUrlEncoded
    @POST("api.php?action=create-thread")
    Call<ThreadDetailResponse> createThread(@Field("visitor_id") int visitorId, @Field("user_id") int userId,
                                            @Field("token") String authToken, @Field("node_id") int nodeId,
                                            @Field("title") String title, @Field("message") String message,
                                            @Field("hash") String hash, @Field("prefix") String prefix);

    @GET("api.php?action=recent")
    Call<ResponseBody> getRecentThreads(@Query("user_id") int userId, @Query("token") String authToken,
                                        @Query("mode") int mode, @Query("search_id") int searchId,
                                        @Query("limit") int limit, @Query("page") int page);

    // ---- posts

    @GET("api.php?action=posts")
    Call<PostsPageResponse> getThreadPosts(@Query("user_id") int userId, @Query("thread_id") int threadId,
                                           @Query("token") String authToken, @Query("limit") int limit);

    @GET("api.php?action=posts")
    Call<PostsPageResponse> getThreadPostsPage(@Query("user_id") int userId, @Query("thread_id") int threadId,
                                               @Query("token") String authToken, @Query("limit") int limit,
                                               @Query("page") int page);

    @FormUrlEncoded
    @POST("api.php?action=reply")
    Call<StatusResponse> postReply(@Field("visitor_id") int visitorId, @Field("user_id") int userId,
                                   @Field("token") String authToken, @Field("message") String message,
                                   @Field("thread_id") int threadId, @Field("hash") String hash);

    @FormUrlEncoded
    @POST("api.php?action=like-post")
    Call<LikeResponse> likePost(@Field("user_id") int userId, @Field("post_user_id") int postUserId,
                                @Field("token") String authToken, @Field("post_id") int postId);

    @Multipart
    @POST("api.php?action=upload")
    Call<UploadResponse> uploadAttachment(@Part("user_id") RequestBody userId, @Part("token") RequestBody authToken,
                                          @Part("content_id") RequestBody contentId, @Part("type") RequestBody type,
                                          @Part("hash") RequestBody hash, @Part("comment") RequestBody comment,
                                          @Part MultipartBody.Part file);

    // ---- conversations

    @GET("api.php?action=conversations")
    Call<ResponseBody> getConversations(@Query("user_id") int userId, @Query("token") String authToken,
                                        @Query("limit") int limit, @Query("page") int page);

    @GET("api.php?action=messages")
    Call<MessagesResponse> getConversationMessages(@Query("user_id") int userId, @Query("token") String authToken,
                                                   @Query("conversation_id") int conversationId,
                                                   @Query("limit") int limit, @Query("page") int page);

    @FormUrlEncoded
    @POST("api.php?action=conversation-reply")
    Call<MessageResponse> replyToConversation(@Field("user_id") int userId, @Field("token") String authToken,
                                              @Field("conversation_id") int conversationId,
                                              @Field("message") String message);

    @FormUrlEncoded
    @POST("api.php?action=create-conversation")
    Call<ConversationDetailResponse> createConversation(@Field("user_id") int userId, @Field("token") String authToken,
                                                        @Field("recipients") String recipients,
                                                        @Field("title") String title, @Field("message") String message);

    // ---- notifications

    @GET("api.php?action=notifications")
    Call<ResponseBody> getNotifications(@Query("user_id") int userId, @Query("token") String authToken,
                                        @Query("limit") int limit, @Query("page") int page);

    // ---- profile walls

    @GET("api.php?action=profile-posts")
    Call<ProfilePostsResponse> getWallPosts(@Query("visitor_id") int visitorId, @Query("user_id") int userId,
                                            @Query("limit") int limit, @Query("page") int page,
                                            @Query("token") String authToken);

    @GET("api.php?action=profile-posts")
    Call<ProfilePostsResponse> getProfilePosts(@Query("visitor_id") int visitorId, @Query("user_id") int userId,
                                               @Query("limit") int limit, @Query("page") int page,
                                               @Query("token") String authToken);

    @FormUrlEncoded
    @POST("api.php?action=create-profile-post")
    Call<StatusResponse> createPost(@Field("visitor_id") int visitorId, @Field("user_id") int userId,
                                    @Field("token") String authToken, @Field("message") String message);

    @FormUrlEncoded
    @POST("api.php?action=create-profile-post")
    Call<StatusResponse> createProfilePost(@Field("visitor_id") int visitorId, @Field("user_id") int userId,
                                           @Field("token") String authToken, @Field("message") String message);

    @FormUrlEncoded
    @POST("api.php?action=like-profile-post")
    Call<ResultResponse> toggleProfilePostLike(@Field("visitor_id") int visitorId, @Field("user_id") int userId,
                                               @Field("token") String authToken, @Field("profile_post_id") int postId);

    @FormUrlEncoded
    @POST("api.php?action=like-profile-post")
    Call<ResultResponse> likeProfilePost(@Field("visitor_id") int visitorId, @Field("user_id") int userId,
                                         @Field("token") String authToken, @Field("profile_post_id") int postId);

    @GET("api.php?action=profile-post-comments")
    Call<ResultResponse> getProfilePostComments(@Query("visitor_id") int visitorId, @Query("user_id") int userId,
                                                @Query("token") String authToken, @Query("profile_post_id") int postId,
                                                @Query("limit") int limit, @Query("page") int page);

    @FormUrlEncoded
    @POST("api.php?action=profile-post-comment")
    Call<ResultResponse> postProfilePostComment(@Field("visitor_id") int visitorId, @Field("user_id") int userId,
                                                @Field("token") String authToken, @Field("profile_post_id") int postId,
                                                @Field("message") String message);

    @FormUrlEncoded
    @POST("api.php?action=like-profile-post-comment")
    Call<ResponseBody> likeProfilePostComment(@Field("visitor_id") int visitorId, @Field("user_id") int userId,
                                              @Field("token") String authToken, @Field("profile_post_id") int postId,
                                              @Field("profile_post_comment_id") int commentId);

    @GET("api.php?action=user-details")
    Call<ProfileResponse> getUserDetails(@Query("visitor_id") int visitorId, @Query("user_id") int userId,
                                         @Query("token") String authToken);
}
