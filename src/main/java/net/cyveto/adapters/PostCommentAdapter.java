/*
 * Lists the comments of a profile post and lets the current user like or unlike other people's
 * comments. onBindViewHolder draws each row from its ProfilePostComment, hiding the like button on
 * the user's own comments and the like count when it is zero. Tapping the like button updates the
 * row and the model at once. sendCommentLike then posts the request through the API service, using
 * the user id and auth token read from preferences in the constructor, and reports the server's
 * answer in a toast. On failure the request is only logged, so the row keeps the state the tap
 * set.
 */
package net.cyveto.adapters;

import com.bumptech.glide.Glide;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.cyveto.App;
import net.cyveto.Arabicrap.R;
import net.cyveto.model.ProfilePostComment;
import net.cyveto.api.ApiService;
import net.cyveto.utils.AvatarUtils;
import net.cyveto.utils.PrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The {@link RecyclerView.Adapter} to load all the comments of a profile post
 */

public class PostCommentAdapter extends RecyclerView.Adapter<PostCommentAdapter.CommentHolder> {
    private final String logTag = PostCommentAdapter.class.getSimpleName();
    private List<ProfilePostComment> comments = new ArrayList<>();
    private Context context;

    private ApiService apiService;
    private int currentUserId;
    private String authToken;

    public PostCommentAdapter(List<ProfilePostComment> comments, Context context) {
        this.comments = comments;
        this.context = context;

        // init the API Service helper class
        apiService = App.getBaseApi();

        // get the auth token from shared prefs
        // to use when sending the like request
        authToken = PrefsHelper.getString("auth_token", "");
        // Read once. onBindViewHolder compares it with each comment's author to hide the like
        // button, and it is sent as the liking user with each request.
        currentUserId = PrefsHelper.getInt("user_id", 0);
    }

    /**
     * Send the request to like the {@link ProfilePostComment} instantly
     *
     * @param comment {@link ProfilePostComment} object whose ID is required
     */
    private void sendCommentLike(ProfilePostComment comment) {
        // The request carries the liking user's id and token together with the comment author's
        // id, the post id and the comment id.
        int profilePostUserId = comment.getUserId();
        int profilePostId = comment.getProfilePostId();
        int profilePostCommentId = comment.getCommentId();

        Call<ResponseBody> wallPostsCall =
                apiService.likeProfilePostComment(currentUserId, profilePostUserId,
                        authToken, profilePostId, profilePostCommentId);

        // enqueue runs the call in the background. On Android, Retrofit delivers onResponse and
        // onFailure on the main thread, so toasts can be shown directly.
        wallPostsCall.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call,
                          Response<ResponseBody> response) {

                try {
                    // A successful HTTP reply still carries a status field. With status 1,
                    // data.liked gives the comment's resulting state; any other status shows a
                    // generic error toast.
                    if (response.isSuccessful()) {
                        // string() reads the whole body and closes it, so it can be called only
                        // once per response.
                        String responseBody = response.body().string();

                        // parse the JSON response
                        JSONObject jsonObject = new JSONObject(responseBody);
                        int status = jsonObject.getInt("status");

                        Toast commentLiked;

                        if (status == 1) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            boolean liked = data.getBoolean("liked");

                            // The toast follows the server's liked value, not the label the tap
                            // set, so the two may disagree.
                            if (liked)
                                commentLiked = Toast.makeText(App.getContext(),
                                        R.string.comment_liked,
                                        Toast.LENGTH_SHORT);
                            else
                                commentLiked = Toast.makeText(App.getContext(),
                                        R.string.comment_unliked,
                                        Toast.LENGTH_SHORT);
                        } else {
                            commentLiked = Toast.makeText(context,
                                    R.string.error_liking_comment_please_try_again_after_sometime,
                                    Toast.LENGTH_SHORT);
                        }

                        commentLiked.show();
                    } else {
                        // Non-2xx replies are read as JSON with an error.message field, shown as
                        // is. A body of any other shape throws JSONException, which is caught
                        // below, and no toast appears.
                        JSONObject errorJsonObject = new JSONObject(response.errorBody().string());
                        Log.d(logTag, response.toString());

                        String errorMessage = errorJsonObject
                                .getJSONObject("error")
                                .getString("message");

                        Toast errorToast = Toast
                                .makeText(context, errorMessage, Toast.LENGTH_SHORT);
                        errorToast.show();
                    }
                } catch (JSONException | IOException e) {
                    // Read and parse failures are only printed; the row keeps the state set by the
                    // tap.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network failures are logged only, with no toast and no change to the row.
                t.printStackTrace();
                Log.d(logTag, "Request Failed.");
            }
        });
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public void onBindViewHolder(CommentHolder holder, int position) {
        ProfilePostComment comment = comments.get(position);

        // The first row gets the white separator and all others the standard colour. It is set on
        // every bind so recycled holders stay correct.
        if (position == 0) {
            holder.separator.setBackgroundColor(context.getResources()
                    .getColor(R.color.listItemSeparatorWhite));
        } else {
            holder.separator.setBackgroundColor(context.getResources()
                    .getColor(R.color.listItemSeparatorColor));
        }

        // A non-empty avatar URL is loaded by Glide over a placeholder colour. An empty one gets a
        // letter avatar from the username.
        if (comment.getAvatar().length() > 0) {
            // set the comment poster's avatar
            RequestOptions options = new RequestOptions()
                    .placeholder(R.color.avatarHolderDefaultColor)
                    .centerCrop();

            RequestBuilder<Drawable> drawableRequestBuilder = Glide
                    .with(context)
                    .load(comment.getAvatar());

            // apply the options before setting the image view
            drawableRequestBuilder.apply(options);
            drawableRequestBuilder.into(holder.avatar);
        } else {
            holder.avatar
                    .setImageDrawable(AvatarUtils
                            .createLetterAvatar(comment.getUsername()));
        }

        // set the texts
        holder.username.setText(comment.getUsername());
        holder.date.setText(comment.getFormattedCommentDate());
        holder.message.setText(comment.getMessage());

        // set the like count
        if (comment.getLikesCount() == 0) {
            // INVISIBLE rather than GONE keeps the space, so the row does not shift when the count
            // moves between 0 and 1.
            holder.likeCount.setVisibility(View.INVISIBLE);
        } else {
            holder.likeCount.setVisibility(View.VISIBLE);
        }
        // The text is set even while hidden, because onClick reads the leading number back from
        // it.
        holder.likeCount.setText(context
                .getString(R.string.comment_likes_count, comment.getLikesCount()));

        // if the comment belongs to the current user, hide the like button
        if (comment.getUserId() == currentUserId) {
            // Own comments cannot be liked here, so the button is hidden but keeps its space.
            holder.likeButton.setVisibility(View.INVISIBLE);
        } else {
            holder.likeButton.setVisibility(View.VISIBLE);
        }

        // check if the current user has liked the comment
        if (comment.getLiked()) {
            // The label also serves as the liked state: onClick compares it with the like string
            // to decide which way to toggle.
            holder.likeButton.setText(context.getString(R.string.unlike));
        } else {
            holder.likeButton.setText(context.getString(R.string.like));
        }
    }

    @Override
    public CommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_post_comment_list, parent, false);

        CommentHolder holder = new CommentHolder(itemView);
        // The holder is stored as the view's tag so code holding only the item view can reach it.
        itemView.setTag(holder);

        return holder;
    }

    /**
     * {@link RecyclerView.ViewHolder} for comments belonging to one wall post
     */
    class CommentHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView username, date, message, likeCount, likeButton;
        CircleImageView avatar;
        View separator;

        CommentHolder(View itemView) {
            super(itemView);

            avatar = (CircleImageView) itemView
                    .findViewById(R.id.postCommentAvatarContainer);
            username = (TextView) itemView
                    .findViewById(R.id.postCommentUsernameContainer);
            date = (TextView) itemView
                    .findViewById(R.id.postCommentDateContainer);
            message = (TextView) itemView
                    .findViewById(R.id.postCommentMessageContainer);
            likeCount = (TextView) itemView
                    .findViewById(R.id.postCommentLikeCountContainer);
            // Only the like button is registered, so onClick acts only for that id.
            likeButton = (TextView) itemView
                    .findViewById(R.id.postCommentLikeButton);

            LinearLayout itemContainer = (LinearLayout) itemView
                    .findViewById(R.id.commentItemLinearLayout);

            separator = itemView.findViewById(R.id.postCommentListItemSeparator);

            // handle the 'like' button
            likeButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The model is fetched by current adapter position and updated together with the
            // views, so both show the same state.
            final ProfilePostComment postComment = comments.get(this.getAdapterPosition());

            // The current count is recovered from the visible text by splitting on spaces and
            // parsing the first word; for example, a text starting "5 " gives 5.
            if (v.getId() == R.id.postCommentLikeButton) {
                // get the current likes count
                int likes = Integer.parseInt(likeCount.getText().toString().split(" ")[0]);

                // A label equal to like means not yet liked. It switches to unlike and adds one,
                // e.g. 5 becomes 6, and always shows the count since it is now at least 1.
                if (likeButton.getText().toString().equals(context.getString(R.string.like))) {
                    likeButton.setText(context.getString(R.string.unlike));
                    likeCount.setText(context
                            .getResources()
                            .getString(R.string.post_likes_count, ++likes));

                    likeCount.setVisibility(View.VISIBLE);
                    postComment.setLiked(true);
                } else {
                    // Otherwise the like is undone: the label returns to like and one is
                    // subtracted. The count is hidden when it reaches 0, e.g. 1 becomes 0.
                    likeButton.setText(context.getString(R.string.like));
                    likeCount.setText(context
                            .getResources()
                            .getString(R.string.post_likes_count, --likes));

                    if (likes == 0) {
                        likeCount.setVisibility(View.INVISIBLE);
                    }
                    postComment.setLiked(false);
                }
                // The model keeps the new state, so a rebound row shows it too.
                postComment.setLikesCount(likes);

                // The request is sent after the local update, so the row changes before the server
                // answers.
                sendCommentLike(postComment);
            }
        }
    }
}
