/*
 * Talks to the forum API for the post list screen and turns responses into calls on a
 * PostListView. Page loads go through handlePostsResponse, which updates page counts and the reply
 * hash, renders each message by rewriting attachments, converting BB code and then rgb colours,
 * marks posts the current user liked, interleaves ad placeholders, and asks the view to show and
 * scroll. sendReply posts a message and, on success, has the view clear its box and reload page 1.
 * Besides the compiled colour pattern it keeps no state; the view supplies the item count and ad
 * settings.
 */
package net.cyveto.core.postlist;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.internal.LinkedTreeMap;

import org.kefirsf.bb.TextProcessor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cyveto.api.ApiService;
import net.cyveto.model.ForumPost;
import net.cyveto.model.HashResponse;
import net.cyveto.model.LikedUser;
import net.cyveto.model.PostsPageResponse;
import net.cyveto.model.StatusResponse;
import net.cyveto.utils.BracketStripper;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class PostListPresenter {
    /**
     * Captures the three numbers of an rgb(...) colour; the lazy .*? skips spaces or other text
     * before the next number.
     */
    private Pattern rgbPattern = Pattern.compile("rgb\\(([0-9]+),.*?([0-9]+),.*?([0-9]+)\\)");

    String processBBCode(TextProcessor appConfig, String message) {
        // appConfig is the processor the activity built from its config.xml asset.
        String html = appConfig.process(message);
        // If stripping throws, the unstripped text is returned.
        try {
            html = BracketStripper.stripBrackets(html);
        } catch (Exception ignored) {
        }
        return html;
    }

    /**
     * Replaces each rgb colour with its hex form; for example rgb(255, 0, 16) becomes #ff0010.
     * String.replace rewrites every identical occurrence at once. A component above 255 gives more
     * than two hex digits, so 300 gives 12c.
     */
    String rgbToHex(String html) {
        Matcher matchers = rgbPattern.matcher(html);
        String hex;
        while (matchers.find()) {
            String group0 = matchers.group(0);
            int red = Integer.valueOf(matchers.group(1));
            int green = Integer.valueOf(matchers.group(2));
            int blue = Integer.valueOf(matchers.group(3));
            hex = String.format("#%02x%02x%02x", red, green, blue);
            html = html.replace(group0, hex);
        }
        return html;
    }

    /**
     * On an HTTP error, the server's error.message is shown, or the fetch-error toast if that
     * can't be read. hidePaginationBar runs for both success and HTTP errors but not on network
     * failure.
     */
    void loadPosts(final PostListView view, ApiService api, int threadId, final int userId, String authToken, int postRequestLimit) {
        // Requests no page number; the page shown is whatever data.page reports.
        api.getThreadPosts(userId, threadId, authToken, postRequestLimit).enqueue(new Callback<PostsPageResponse>() {
            @Override
            public void onResponse(Call<PostsPageResponse> call, Response<PostsPageResponse> response) {
                if (response.isSuccessful()) {
                    handlePostsResponse(response, view, userId);
                } else {
                    String errorMsg = null;
                    try {
                        JSONObject obj = new JSONObject(response.errorBody().string());
                        errorMsg = obj.getJSONObject("error").getString("message");
                        view.showToast(errorMsg);
                    } catch (JSONException | IOException e) {
                        view.showLoadError();
                    }
                }
                view.hidePaginationBar();
            }

            @Override
            public void onFailure(Call<PostsPageResponse> call, Throwable t) {
                view.showLoadError();
            }
        });
    }

    /**
     * Handled like loadPosts, plus a scroll to position after a successful batch. That scroll
     * comes after any first-unread scroll inside handlePostsResponse, so position is where the
     * list ends up.
     */
    void loadPage(final PostListView view, ApiService api, int threadId, final int userId, String authToken, int postRequestLimit, int pageNumber, final int position) {
        api.getThreadPostsPage(userId, threadId, authToken, postRequestLimit, pageNumber).enqueue(new Callback<PostsPageResponse>() {
            @Override
            public void onResponse(Call<PostsPageResponse> call, Response<PostsPageResponse> response) {
                if (response.isSuccessful()) {

                    handlePostsResponse(response, view, userId);
                    view.scrollToPost(position);
                } else {
                    String errorMsg = null;
                    try {
                        JSONObject obj = new JSONObject(response.errorBody().string());
                        errorMsg = obj.getJSONObject("error").getString("message");
                        view.showToast(errorMsg);
                    } catch (JSONException | IOException e) {
                        view.showLoadError();
                    }
                }
                view.hidePaginationBar();
            }

            @Override
            public void onFailure(Call<PostsPageResponse> call, Throwable t) {
                view.showLoadError();
            }
        });
    }

    /**
     * An empty message sends nothing. setReplying(false) ends every path, releasing the
     * activity's reply lock.
     */
    void sendReply(final PostListView view, ApiService api, int threadId, final int userId, String authToken, String hash, String message) {
        if (message.length() != 0) {
            api.postReply(userId, userId, authToken, message, threadId, hash).enqueue(new Callback<StatusResponse>() {
                @Override
                public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                    String errorMsg = null;
                    if (response.isSuccessful()) {
                        // A successful HTTP reply whose status is not 1 still counts as a failed
                        // post.
                        if (response.body().status == 1) {
                            // If any of the three success steps throws, the rest are skipped and
                            // the exception is only printed; setReplying(false) below still runs.
                            try {
                                view.showReplyPosted();
                                view.clearReplyBox();
                                view.reloadFirstPage(view.getAdPosition());
                            } catch (Exception e3) {
                                e3.printStackTrace();
                            }
                        } else {
                            view.showReplyError();
                        }
                    } else {

                        try {
                            JSONObject obj = new JSONObject(response.errorBody().string());
                            errorMsg = obj.getJSONObject("error").getString("message");
                            view.showToast(errorMsg);
                        } catch (JSONException | IOException e) {
                            view.showReplyError();
                        }
                    }

                    view.setReplying(false);
                }

                @Override
                public void onFailure(Call<StatusResponse> call, Throwable t) {
                    view.showReplyError();
                    view.setReplying(false);
                }
            });
        } else {
            view.showEmptyReplyError();
            view.setReplying(false);
        }
    }

    /**
     * A null body or a status other than 1 shows the load error and adds nothing.
     */
    private void handlePostsResponse(Response<PostsPageResponse> response, PostListView view, int userId) {
        PostsPageResponse res = response.body();
        if (res != null && res.status == 1) {
            PostsPageResponse.PostsPage data = res.data;
            view.setTotalPosts(data.totalPosts);
            view.showCurrentPage(data.page);
            view.setCurrentPage(data.page);
            // Gson leaves this untyped field as a Boolean or a LinkedTreeMap depending on the
            // JSON. A Boolean is skipped; a map is turned back into a JSON tree and read as
            // HashResponse to get the reply hash.
            Object s = data.attachmentParams;
            if (s instanceof Boolean) {

            } else if (s instanceof LinkedTreeMap) {
                Gson gson = new Gson();
                JsonElement textOnly = gson.toJsonTree(data.attachmentParams);
                HashResponse hashresponse = gson.fromJson(textOnly, HashResponse.class);
                view.setHash(hashresponse.hash);
            }
            // Counts entries already in the list, placeholders included, so pos continues after
            // them; after clearPosts it starts at 0.
            final int offset = view.getItemCount();
            for (int i = 0; i < data.posts.size(); i++) {
                final int pos = i + offset;

                ForumPost post = data.posts.get(i);
                // Attachment tags are rewritten as BB code before BB-code conversion, and rgb
                // colours are then converted in the HTML that conversion produces.
                String message = view.formatAttachments(post.message, post.attachments);
                message = view.processBBCode(message);
                message = view.rgbToHex(message);
                Log.d("Downloading", message);
                // found becomes true when the current user's id appears among likeUsers.
                ArrayList<LikedUser> liked = (ArrayList<LikedUser>) post.likeUsers;
                Boolean found = false;
                for (int k = 0; k < liked.size(); k++) {
                    if (liked.get(k).userId == userId) {
                        found = true;
                        break;
                    }
                }

                // an ad placeholder goes before every multiple of the ad position
                if (view.isAdsEnabled()) {
                    final int multiple = view.getAdPosition();
                    // For example, with spacing 5 and offset 0, a batch of 10 gets one placeholder
                    // before the sixth post; pos != 0 skips the list's first post. Spacing 0
                    // disables insertion.
                    if (multiple != 0 && (pos % multiple == 0) && pos != 0) {
                        ForumPost blankAd = new ForumPost();
                        // View type 2 marks an ad placeholder and 1 a real post; the placeholder
                        // is added ahead of the post at that position.
                        blankAd.setViewType(2);
                        view.addAdPlaceholder(blankAd);
                    }
                }

                // The rendered HTML goes into the draft field; post.message keeps the raw text.
                post.setDraft(message);
                post.setLiked(found);
                post.setViewType(1);
                view.addPost(post);
            }
            // Published once per batch, after all posts and placeholders are appended.
            view.showPosts();
            int unread = data.firstUnreadPostPosition;
            if (unread != 0) {
                // Takes the position within a 10-post page. For example, 23 gives 3 and scrolls to
                // index 2, and 10 gives 10 and scrolls to index 9.
                unread = (unread - 1) % 10 + 1;
                view.scrollToPost(unread - 1);
            }
        } else {
            view.showLoadError();
        }
    }
}
