/*
 * Shows the user's own wall: an input for a new post, next to the user's avatar, above a paged
 * list of wall posts with pull-to-refresh. onCreateView loads user values from PrefsHelper, binds
 * views, loads the avatar and asks for page 1; scrolling asks for later pages, and a pull reloads
 * page 1 after a delay. loadPosts turns each page into new ProfilePost objects marked liked when
 * the user is among the likers, skips moderated and deleted posts and appends them to items.
 * createPost sends a message and, once the server accepts it, reloads the list from page 1.
 */
package net.cyveto.fragments;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;

import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import com.bumptech.glide.RequestBuilder;

import de.hdodenhof.circleimageview.CircleImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;

import net.cyveto.App;
import net.cyveto.Arabicrap.R;
import net.cyveto.activities.WallActivity;
import net.cyveto.adapters.WallPostsAdapter;
import net.cyveto.api.ApiService;
import net.cyveto.listeners.EndlessScrollListener;
import net.cyveto.model.LikedUser;
import net.cyveto.model.ProfilePost;
import net.cyveto.model.ProfilePostsResponse;
import net.cyveto.model.StatusResponse;
import net.cyveto.utils.AvatarUtils;
import net.cyveto.utils.PrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class WallFragment extends Fragment {

    /**
     * The token comes from PrefsHelper; postText holds the text read from the input at the last
     * button press.
     */
    String authToken, postText;
    CircleImageView avatarView;
    EditText messageInput;
    ApiService apiService;

    /**
     * The list given to the adapter; pages are appended to it and a refresh empties it.
     */
    ArrayList<ProfilePost> items = new ArrayList<>();
    RecyclerView recyclerView;
    WallPostsAdapter adapter;

    String username, avatarUrl;
    int userId;

    Button postButton;

    /**
     * Posts of the latest page as received, before filtering.
     */
    ArrayList<ProfilePost> posts;
    /**
     * Working values in loadPosts: the received post being read and the copy built from it.
     */
    ProfilePost post, currentPost;

    SwipeRefreshLayout swipeRefresh;
    RelativeLayout emptyContainer;

    /**
     * A view in the host activity's layout, not this fragment's; it is hidden once loading ends.
     */
    CircularProgressView progressView;
    LinearLayoutManager layoutManager;

    /**
     * Fetches one wall page; refresh true empties items before a good page is added.
     */
    private void loadPosts(int page, final Boolean refresh) {
        // The same user id fills both id arguments, as in createPost.
        apiService.getWallPosts(userId, userId,
                10, page, authToken).enqueue(new Callback<ProfilePostsResponse>() {
            @Override
            public void onResponse(Call<ProfilePostsResponse> call, Response<ProfilePostsResponse> response) {
                if (response.isSuccessful()) {
                    ProfilePostsResponse postsResponse = response.body();
                    // A status other than 1 returns early. The list stays as it was, and the
                    // spinner and progress view stop.
                    if (postsResponse.status == 1) {
                        // A refresh empties the list only once a good page has come.
                        if(refresh) {
                            items.clear();
                            adapter.notifyDataSetChanged();
                        }
                        // The response list is cast to ArrayList and read below.
                        posts = (ArrayList<ProfilePost>) postsResponse.data;
                    } else  {
                        Toast.makeText(App.getContext(), R.string.error_loading_post,
                                Toast.LENGTH_SHORT).show();
                        stopLoading();
                        return;
                    }
                    // Reset to false for each post before its like list is scanned.
                    Boolean isLiked;
                    try {
                        // Each post's liked flag comes from scanning its like list for the current
                        // user id. Example: likers 5 and 12 with userId 12: j=0 sets false, j=1
                        // sets true and breaks, so isLiked is true.
                        for (int i = 0; i < posts.size(); i++) {
                            currentPost = posts.get(i);
                            ArrayList<LikedUser> likedUsers = (ArrayList<LikedUser>)
                                    currentPost.likeUsers;
                            isLiked = false;
                            for(int j = 0; j < likedUsers.size(); j++) {
                                if(likedUsers.get(j).userId == userId) {
                                    isLiked = true;
                                    break;
                                } else {
                                    isLiked = false;
                                }
                            }
                            // Dont add the moderated, deleted posts.
                            if(currentPost.moderated || currentPost.deleted) {
                                continue;
                            }
                            // A new ProfilePost is built with the computed isLiked and added in
                            // place of the received object.
                            post = new ProfilePost(currentPost.getProfilePostId(),
                                    currentPost.getProfileUserId(),
                                    currentPost.getUserId(), currentPost.getLikes(),
                                    currentPost.getCommentCount(),
                                    currentPost.getUsername(), currentPost.getMessage(),
                                    currentPost.getAvatar(), currentPost.postDate, isLiked);
                            items.add(post);
                        }
                        // If there are no posts show the empty view instead of the post list.
                        if (items.size() != 0) {
                            recyclerView.setVisibility(View.VISIBLE);
                            emptyContainer.setVisibility(View.GONE);
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            emptyContainer.setVisibility(View.VISIBLE);
                        }
                        // The whole list, not just this page, goes to the adapter, and then all
                        // rows are redrawn.
                        adapter.updateData(items, getActivity());
                        adapter.notifyDataSetChanged();
                        swipeRefresh.setRefreshing(false);
                        progressView.setVisibility(View.GONE);

                    } catch (Exception e) {
                        // Any exception while building the page, such as a null like list, is
                        // printed and ends the loop.
                        e.printStackTrace();
                    }
                } else {
                    try {
                        String errorString;
                        JSONObject mainObject = new JSONObject(response.errorBody().string());
                        JSONObject error = mainObject.getJSONObject("error");
                        errorString = error.getString("message");
                        Toast.makeText(App.getContext(), errorString,
                                Toast.LENGTH_SHORT).show();
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                    // After an HTTP error, stopLoading runs whether or not the error body could be
                    // parsed.
                    stopLoading();
                }
            }

            @Override
            public void onFailure(Call<ProfilePostsResponse> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(App.getContext(), R.string.error_loading_post, Toast.LENGTH_SHORT).show();
                stopLoading();
            }
        });
    }

    /**
     * Hides the swipe spinner and the activity's progress view.
     */
    private void stopLoading() {
        swipeRefresh.setRefreshing(false);
        progressView.setVisibility(View.GONE);
    }

    /**
     * Posts a message to the user's own wall.
     * @param message The message we want to post.
     */
    private void createPost(String message) {
        // Only empty text is refused; text of spaces has a length above 0 and is sent.
        if (message.length() != 0) {
            apiService.createPost(userId, userId,
                        authToken, message).enqueue(new Callback<StatusResponse>() {
                    @Override
                    public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                        // A fragment that was left before the answer came has no activity to
                        // show it in.
                        if (getActivity() == null) {
                            return;
                        }
                        if (response.isSuccessful()) {
                            StatusResponse mainResponse = response.body();
                            if (mainResponse.status == 1) {
                                Toast.makeText(getActivity(), R.string.post_successfully_created,
                                        Toast.LENGTH_SHORT).show();
                                // The input is cleared and the keyboard hidden only after the
                                // server accepts the post.
                                messageInput.setText("");
                                InputMethodManager imm = (InputMethodManager)
                                        getActivity().getSystemService(
                                                Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(
                                        messageInput.getWindowToken(), 0);
                                // We load posts again and show the newly added post.
                                setupScrollListener();
                                // The spinner is turned on here, and the reload's reply turns it
                                // off.
                                swipeRefresh.setRefreshing(true);
                                loadPosts(1, true);
                            } else {
                                Toast.makeText(getActivity(),
                                        R.string.error_creating_post_please_try_again_after_some_time,
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            try {
                                String errorString;
                                JSONObject mainObject = new JSONObject(response.errorBody().string());
                                JSONObject error = mainObject.getJSONObject("error");
                                errorString = error.getString("message");
                                Toast.makeText(getActivity(), errorString,
                                        Toast.LENGTH_SHORT).show();
                            } catch (JSONException | IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<StatusResponse> call, Throwable t) {
                        // A network failure is only printed; the text stays in the input.
                        t.printStackTrace();
                    }
                });
        } else {
            Toast.makeText(getActivity(), R.string.post_cannot_be_empty,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the wall posts adapter.
     * @return WallPostsAdapter
     */
    public WallPostsAdapter getAdapter() {
        // Null until onCreateView has built the adapter.
        return adapter;
    }

    /**
     * Load username, avatar, user id.
     */
    private void loadUserPrefs() {
        // Defaults are empty text and 0 when nothing is stored; an empty avatar leads to a letter
        // avatar in onCreateView.
        username = PrefsHelper.getString("username", "");
        avatarUrl = PrefsHelper.getString("avatar", "");
        userId = PrefsHelper.getInt("user_id", 0);
        authToken = PrefsHelper.getString("auth_token", "");
    }

    /**
     * Check for the recyclerview scroll to implement infinite scrolling.
     */
    private void setupScrollListener() {
        // Replaces any earlier scroll listener; later pages are appended and never empty the list.
        recyclerView.setOnScrollListener(new EndlessScrollListener(layoutManager, getActivity(),
                false) {
            @Override
            public void onLoadMore(int page) {
                loadPosts(page, false);
            }
        });
    }

    private void bindViews(View rootView) {
        avatarView = (CircleImageView) rootView.findViewById(R.id.createPostAvatarContainer);
        messageInput = (EditText) rootView.findViewById(R.id.createPostMessageContainer);
        postButton = (Button) rootView.findViewById(R.id.createPostButton);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.wallPostList);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshPostLayout);
        // Looked up in the activity, so the activity's layout must hold this view when
        // onCreateView runs.
        progressView = (CircularProgressView) getActivity().findViewById(R.id.progressView);
        emptyContainer = (RelativeLayout) rootView.findViewById(R.id.noPostsTextViewContainer);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_wall_profile, container, false);

        ((WallActivity)getActivity()).setAppBarExpanded(true);
        ((WallActivity)getActivity()).checkMenuItem(0);
        ((WallActivity)getActivity()).setWallTitle(getString(R.string.wall));
        // Must run before the avatar step and the adapter, which use avatarUrl, username and
        // userId.
        loadUserPrefs();
        bindViews(rootView);

        apiService = App.getBaseApi();

        // Load the avatar from its url, or fall back to a default avatar.
        if(avatarUrl.length() > 0) {
            // Glide shows the placeholder colour while loading and crops the image to fill the
            // circle.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.color.avatarHolderDefaultColor)
                    .centerCrop();
            RequestBuilder<Drawable> requestBuilder = Glide.with(this).load(avatarUrl);
            requestBuilder.apply(options);
            requestBuilder.into(avatarView);
        } else {
            avatarView.setImageDrawable(AvatarUtils.createLetterAvatar(username));
        }

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets the items list that loadPosts fills, and the user id.
        adapter = new WallPostsAdapter(items, getActivity(), true, userId);
        recyclerView.setAdapter(adapter);
        // Page 1 is asked for without refresh since items is still empty; the scroll listener is
        // added afterwards for later pages.
        loadPosts(1, false);
        setupScrollListener();
        // This SwipeRefreshLayout is used to load the wall list
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.swipeRefreshColor));
        // The spinner stays on until the first reply's handling stops it.
        swipeRefresh.setRefreshing(true);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull waits 2500 ms, then reloads page 1 with refresh and a new scroll
                // listener; the spinner is turned off at once, before the reply arrives.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadPosts(1, true);
                        setupScrollListener();
                        swipeRefresh.setRefreshing(false);
                    }
                }, 2500);
            }
        });

        // Send the post when we click the post button.
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is read at each press, and createPost decides whether it is empty.
                postText = messageInput.getText().toString();
                createPost(postText);
            }
        });

        return rootView;
    }

    /**
     * Adds nothing to the base class behaviour.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}
