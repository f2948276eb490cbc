/*
 * Binds a list of wall posts into recycler rows and turns taps on a row into actions: toggling a
 * like, opening the post detail screen, or opening another user's wall. The constructor reads the
 * auth token and current user id from preferences once, and both the view holder and
 * onBindViewHolder compare posts against that id. A like tap changes the row's label, count and
 * model object at once, then sends the toggle request in the background. onPostLikeChanged lets
 * the hosting screen push back a like change for a row, matched by position and post id.
 */
package net.cyveto.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.cyveto.App;
import net.cyveto.Arabicrap.R;
import net.cyveto.activities.OtherUsersWallActivity;
import net.cyveto.activities.WallActivity;
import net.cyveto.activities.WallPostDetailActivity;
import net.cyveto.api.ApiService;
import net.cyveto.model.PostPosition;
import net.cyveto.model.ProfilePost;
import net.cyveto.model.ResultResponse;
import net.cyveto.utils.AvatarUtils;
import net.cyveto.utils.PrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WallPostsAdapter extends RecyclerView.Adapter<WallPostsAdapter.WallPostViewHolder> {

    /**
     * The constructor and updateData store the given list reference itself, so later changes the
     * caller makes to that list are seen here.
     */
    private List<ProfilePost> posts = new ArrayList<>();
    /**
     * Used for resources and also as the hosting activity: the click handlers cast it to
     * WallActivity or OtherUsersWallActivity to start screens.
     */
    private Context context;
    private final String TAG = WallPostsAdapter.class.getSimpleName();
    /**
     * Picks which activity type the context is cast to when the row-tap transition is built.
     */
    private boolean fromWallActivity;
    /**
     * Rebuilt on every row tap; it only holds the options from the last tap.
     */
    private ActivityOptionsCompat activityOptions;
    private ApiService apiClient;
    private String authToken;
    /**
     * Read once at construction and 0 when no id is stored; compared with each post's author to
     * hide the like button on the user's own posts and to skip opening their own wall.
     */
    private int currentUserId;
    /**
     * Avatar or name taps on posts by this user id open nothing.
     */
    private final int wallOwnerId;

    /**
     * Preferences are read here only, so a token or user id stored after the adapter is built is
     * not seen until a new adapter is created.
     */
    public WallPostsAdapter(List<ProfilePost> posts, Context context, boolean fromWallActivity, int wallOwnerId) {
        this.posts = posts;
        this.context = context;
        apiClient = App.getBaseApi();
        authToken = PrefsHelper.getString("auth_token", "");
        currentUserId = PrefsHelper.getInt("user_id", 0);
        this.fromWallActivity = fromWallActivity;
        this.wallOwnerId = wallOwnerId;
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    /**
     * One holder per row; it is the single click listener for the like, reply, avatar, username
     * and whole-row views, and onClick tells them apart by view id.
     */
    class WallPostViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView replyButton;
        TextView usernameView;
        TextView dateView;
        TextView messageView;
        TextView likeCountView;
        TextView likeButton;
        CircleImageView avatarView;
        LinearLayout itemLayout;
        View separatorView;

        WallPostViewHolder(View itemView) {
            super(itemView);

            avatarView = (CircleImageView) itemView.findViewById(R.id.postAvatarContainer);
            usernameView = (TextView) itemView.findViewById(R.id.postUsernameContainer);
            dateView = (TextView) itemView.findViewById(R.id.postDateContainer);
            messageView = (TextView) itemView.findViewById(R.id.postMessageContainer);
            likeCountView = (TextView) itemView.findViewById(R.id.postLikeCountContainer);
            likeButton = (TextView) itemView.findViewById(R.id.postLikeButton);
            replyButton = (TextView) itemView.findViewById(R.id.postReplyButton);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.postItemLinearLayout);
            LinearLayout rightContainer = (LinearLayout) itemView.findViewById(R.id.postRightContainer);

            separatorView = itemView.findViewById(R.id.wallPostListItemSeparator);

            // Every listener is this holder, so each of these taps goes through onClick.
            likeButton.setOnClickListener(this);
            replyButton.setOnClickListener(this);
            avatarView.setOnClickListener(this);
            usernameView.setOnClickListener(this);
            itemLayout.setOnClickListener(this);
        }

        /**
         * Sends one toggle request with the current user, the post's author, the token and the
         * post id; it carries no liked flag. On an HTTP error the body's error message is shown as
         * a toast, and a network failure is only logged; in both cases the on-screen state set by
         * onClick stays as it is.
         */
        private void sendLikeToggle(ProfilePost post) {
            int otherUserId = post.getUserId();
            int postId = post.getProfilePostId();

            Call<ResultResponse> call = apiClient.toggleProfilePostLike(currentUserId, otherUserId, authToken, postId);
            call.enqueue(new Callback<ResultResponse>() {
                @Override
                public void onResponse(Call<ResultResponse> call, Response<ResultResponse> response) {
                    if (response.isSuccessful()) {
                        ResultResponse resultResponse = response.body();
                        if (resultResponse.getStatus() == 1) {
                        }
                    } else {
                        try {
                            // Expects a body shaped like {"error":{"message":...}}; a body that is
                            // not JSON or lacks those keys is caught and only logged.
                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            String errorMessage = jsonObject.getJSONObject("error").getString("message");
                            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResultResponse> call, Throwable t) {
                    t.printStackTrace();
                }
            });
        }

        @Override
        public void onClick(View view) {
            // The position is looked up at tap time, so the post is the one currently shown in
            // this row.
            final ProfilePost post = posts.get(getAdapterPosition());

            if (view.getId() == R.id.postLikeButton) {
                // The current count is read back from the displayed "<count> ..." text
                int currentLikeCount = Integer.parseInt(likeCountView.getText().toString().split(" ")[0]);

                Boolean liked;
                // The button label decides the direction: the like label means the post is not
                // liked yet. Example: count text starting with 3 and label Like gives count 4 and
                // label Unlike; with label Unlike it gives 2.
                if (likeButton.getText().toString().equals(context.getString(R.string.like))) {
                    likeButton.setText(context.getString(R.string.unlike));

                    likeCountView.setText(context.getResources().getString(R.string.post_likes_count, currentLikeCount + 1));
                    likeCountView.setVisibility(View.VISIBLE);

                    liked = true;
                } else {
                    likeButton.setText(context.getString(R.string.like));
                    // At zero the count view is hidden but keeps its space, matching how
                    // onBindViewHolder shows a post with no likes.
                    if (currentLikeCount - 1 == 0) {
                        likeCountView.setVisibility(View.INVISIBLE);
                    }

                    likeCountView.setText(context.getResources().getString(R.string.post_likes_count, currentLikeCount - 1));
                    liked = false;
                }

                // The label and count are changed on screen before the request is sent, and the
                // liked flag and count are written back to the model here.
                post.setLiked(liked);
                // The model count mirrors the number just shown, so a rebind after scrolling
                // displays the same value.
                post.setLikes(liked ? currentLikeCount + 1 : currentLikeCount - 1);
                // Called only after the model is updated, so the row is already in its new state
                // while the request runs.
                sendLikeToggle(post);
            }

            // Both detail-screen launches use request code 5; focus_reply is true here and false
            // for a whole-row tap.
            if (view.getId() == R.id.postReplyButton) {
                Log.d(TAG, "Reply button was clicked");

                Intent intent = new Intent(App.getContext(), WallPostDetailActivity.class);
                intent.putExtra("user_id", post.getUserId());
                intent.putExtra("profile_post_id", post.getProfilePostId());
                intent.putExtra("username", String.valueOf(post.getUsername()));
                intent.putExtra("message", String.valueOf(post.getMessage()));
                intent.putExtra("like_count", post.getLikes());
                intent.putExtra("post_date", post.getFormattedPostDate());
                intent.putExtra("post_user_avatar", post.getAvatar());
                intent.putExtra("post_liked", post.getLiked());
                intent.putExtra("focus_reply", true);
                // The row index at the time of the tap; onPostLikeChanged later checks a position
                // together with the post id.
                intent.putExtra("post_position", getAdapterPosition());

                // Only these two host types start the screen; with any other context the reply tap
                // does nothing.
                if (context instanceof WallActivity) {
                    FragmentActivity parentActivity = (WallActivity) context;
                    parentActivity.startActivityForResult(intent, 5);
                } else if (context instanceof OtherUsersWallActivity) {
                    FragmentActivity parentActivity = (OtherUsersWallActivity) context;
                    parentActivity.startActivityForResult(intent, 5);
                }
            }

            if (view.getId() == R.id.postItemLinearLayout) {
                Log.d(TAG, "LL was clicked");

                Intent intent = new Intent(context, WallPostDetailActivity.class);
                intent.putExtra("user_id", post.getUserId());
                intent.putExtra("profile_post_id", post.getProfilePostId());
                intent.putExtra("username", String.valueOf(post.getUsername()));
                intent.putExtra("message", String.valueOf(post.getMessage()));
                intent.putExtra("like_count", post.getLikes());
                intent.putExtra("post_date", post.getFormattedPostDate());
                intent.putExtra("post_user_avatar", post.getAvatar());
                intent.putExtra("post_liked", post.getLiked());
                intent.putExtra("focus_reply", false);
                intent.putExtra("post_position", getAdapterPosition());

                // These transition names must match the names on the detail screen's views for the
                // shared-element animation to run.
                Pair<View, String> avatarPair = Pair.create(avatarView, "wallProfileAvatar");
                Pair<View, String> usernamePair = Pair.create(usernameView, "wallProfileUsername");

                if (fromWallActivity) {
                    activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation((WallActivity) context, avatarPair, usernamePair);
                } else {
                    activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation((OtherUsersWallActivity) context, avatarPair, usernamePair);
                }

                // Only a WallActivity host passes the transition bundle; an OtherUsersWallActivity
                // host starts the screen without it.
                if (context instanceof WallActivity) {
                    FragmentActivity parentActivity = (WallActivity) context;
                    parentActivity.startActivityForResult(intent, 5, activityOptions.toBundle());
                } else if (context instanceof OtherUsersWallActivity) {
                    FragmentActivity parentActivity = (OtherUsersWallActivity) context;
                    parentActivity.startActivityForResult(intent, 5);
                }
            }
            // Opens the author's wall only when the author is neither the signed-in user nor the
            // owner of the wall being shown; otherwise the tap is ignored.
            if ((view.getId() == R.id.postAvatarContainer || view.getId() == R.id.postUsernameContainer)) {
                if (currentUserId != post.getUserId() && (post.getUserId() != wallOwnerId)) {
                    Intent intent = new Intent(App.getContext(), OtherUsersWallActivity.class);
                    intent.putExtra("user_id", post.getUserId());
                    intent.putExtra("avatar_url", post.getAvatar());
                    intent.putExtra("username", post.getUsername());

                    context.startActivity(intent);
                }
            }
        }
    }

    /**
     * Swaps the list and context without notifying the RecyclerView, so the caller must call a
     * notify method afterwards for rows to redraw.
     */
    public void updateData(List<ProfilePost> data, Context context) {
        this.posts = data;
        this.context = context;
    }

    @Override
    public WallPostViewHolder onCreateViewHolder(ViewGroup viewGroup, final int position) {
        final LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.item_wall_posts_list, viewGroup, false);
        WallPostViewHolder holder = new WallPostViewHolder(view);
        view.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(WallPostViewHolder holder, final int position) {
        ProfilePost post = posts.get(position);

        // The first row's separator takes the white separator color, every later row the normal
        // separator color.
        if (position == 0) {
            holder.separatorView.setBackgroundColor(context.getResources().getColor(R.color.listItemSeparatorWhite));
        } else {
            holder.separatorView.setBackgroundColor(context.getResources().getColor(R.color.listItemSeparatorColor));
        }
        holder.usernameView.setText(post.getUsername());
        // An empty avatar string falls back to a letter avatar built from the username; otherwise
        // Glide loads the URL, showing the placeholder color until it arrives.
        if (post.getAvatar().length() > 0) {
            RequestOptions options = new RequestOptions()
                    .placeholder(R.color.avatarHolderDefaultColor)
                    .centerCrop();

            RequestBuilder<Drawable> request = Glide.with(context).load(post.getAvatar());
            request.apply(options);
            request.into(holder.avatarView);
        } else {
            holder.avatarView.setImageDrawable(AvatarUtils.createLetterAvatar(post.getUsername()));
        }
        holder.dateView.setText(post.getFormattedPostDate());
        // Zero likes hides the count but keeps its space, so the row does not shift when the first
        // like appears.
        if (post.getLikes() > 0) {
            holder.likeCountView.setVisibility(View.VISIBLE);
        } else {
            holder.likeCountView.setVisibility(View.INVISIBLE);
        }
        holder.likeCountView.setText(context.getString(R.string.post_likes_count, post.getLikes()));

        // Users cannot like their own posts, so the button is hidden on them.
        if (currentUserId == post.getUserId()) {
            holder.likeButton.setVisibility(View.INVISIBLE);
        } else {
            holder.likeButton.setVisibility(View.VISIBLE);
        }
        // onClick reads this label back to decide whether a tap likes or unlikes, so both places
        // must use the same string resources.
        if (post.getLiked()) {
            holder.likeButton.setText(context.getString(R.string.unlike));
        } else {
            holder.likeButton.setText(context.getString(R.string.like));
        }

        holder.messageView.setText(post.getMessage());
    }

    /**
     * Applies a reported like change only if the post at that position still has the given id and
     * a different liked flag, so a repeated report does not change the count twice. Example: a
     * post with 4 likes, not liked, and a liked report becomes liked with 5 likes and its row is
     * rebound.
     */
    public void onPostLikeChanged(PostPosition postPosition) {
        ProfilePost post = posts.get(postPosition.getPosition());

        if (post.getProfilePostId() == postPosition.getProfilePostId() && post.getLiked() != postPosition.isLiked()) {
            int likesCount;

            if (postPosition.isLiked()) {
                post.setLiked(true);
                likesCount = post.getLikes() + 1;

            } else {
                post.setLiked(false);
                likesCount = post.getLikes() - 1;
            }

            post.setLikes(likesCount);
            notifyItemChanged(postPosition.getPosition());
        }
    }
}
