/*
 * Binds a thread's posts into a RecyclerView where each ForumPost picks its row type: 1 is a full
 * post row and 2 an ad row. Post rows get a running number worked out from page and position, a
 * horizontal attachment strip backed by PostAttachmentAdapter, an avatar from Glide or a letter
 * drawable, and a message parsed from HTML with its quote blocks restyled. The reply button
 * toggles a post in selectedPosts, which shades the row and is exposed through getSelectedPosts.
 * The like button changes the local count at once and then calls likePost, which reports the
 * server's answer by toast. Links tapped in a message open in-app thread or forum screens when
 * they are on the app's domain, and WebBrowserActivity otherwise.
 */
package net.cyveto.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.QuoteSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cyveto.App;
import net.cyveto.Arabicrap.R;
import net.cyveto.activities.OtherUsersWallActivity;
import net.cyveto.activities.ThreadListActivity;
import net.cyveto.activities.WebBrowserActivity;
import net.cyveto.api.ApiService;
import net.cyveto.core.postlist.PostListActivity;
import net.cyveto.model.Attachment;
import net.cyveto.model.ForumPost;
import net.cyveto.model.LikeResponse;
import net.cyveto.model.PostEntry;
import net.cyveto.utils.AvatarUtils;
import net.cyveto.utils.HtmlImageGetter;
import net.cyveto.utils.LinkClickMovementMethod;
import net.cyveto.utils.MentionTagHandler;
import net.cyveto.utils.PrefsHelper;
import net.cyveto.widgets.spans.StyledQuoteSpan;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PostListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Scratch value recomputed in each bind and only meaningful for the row being bound.
     */
    private int postNumber;
    /**
     * Spacing of ad rows, used to correct post numbers; 0 or less turns the correction off.
     */
    private int adPosition;
    /**
     * Replaced on every bind, so it only ever refers to the attachment adapter of the last bound
     * row.
     */
    private PostAttachmentAdapter imageAdapter;
    /**
     * Token and user id are read once in the constructor. The click handlers reread the token from
     * prefs instead.
     */
    private String authToken;
    private int userId;
    private List<ForumPost> posts = new ArrayList<>();
    /**
     * Posts marked through the reply button. Membership is checked with contains and remove, so it
     * depends on ForumPost equality.
     */
    private List<ForumPost> selectedPosts = new ArrayList<>();
    private Context context;
    private ApiService apiClient;
    /**
     * One-based page used for numbering. It stays 0 until setData is called, which would shift
     * numbers below 1.
     */
    private int page;

    public PostListAdapter(List<ForumPost> posts, Context context, int adPosition, Activity activity) {
        this.posts = posts;
        this.context = context;
        this.adPosition = adPosition;

        this.apiClient = App.getBaseApi();
        // An empty token or a user id of 0 marks the viewer as signed out, which hides the like
        // and reply buttons when rows are bound.
        this.authToken = PrefsHelper.getString("auth_token", "");
        this.userId = PrefsHelper.getInt("user_id", 0);
    }

    /**
     * Resets the message view, parses the HTML with an image getter tied to that view and a
     * MentionTagHandler, then swaps each QuoteSpan for a StyledQuoteSpan over the same range. The
     * returned text still has to be set on the view by the caller.
     */
    @SuppressWarnings("deprecation")
    private SpannableString formatMessage(String preCompiledMessage, PostViewHolder holder, int userId) {
        // set default text color
        holder.messageView.setTextColor(this.context.getResources().getColor(R.color.black));

        // Clears text left over from a recycled row before the new message is parsed.
        holder.messageView.setText("");

        String convertedMessage = preCompiledMessage;

        SpannableStringBuilder messageSpan = new SpannableStringBuilder(convertedMessage);

        Html.ImageGetter mImageGetter = new HtmlImageGetter(this.context, holder.messageView);

        Spanned spanned;
        // API 24 and up require the overload with mode flags; the older overload is deprecated,
        // hence the suppression on the method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(messageSpan.toString(), Html.FROM_HTML_MODE_LEGACY, mImageGetter, new MentionTagHandler(this.context));
        } else {
            spanned = Html.fromHtml(messageSpan.toString(), mImageGetter, new MentionTagHandler(this.context));
        }

        final SpannableString message = new SpannableString(spanned);

        final QuoteSpan[] quotes = message.getSpans(0, messageSpan.length(),
                QuoteSpan.class);

        for (final QuoteSpan quote : quotes) {

            final int start = message.getSpanStart(quote);
            final int end = message.getSpanEnd(quote);
            final int flags = message.getSpanFlags(quote);

            // The old span is removed first so the quote is not drawn twice. Reusing its start,
            // end and flags puts the styled span on exactly the same text.
            message.removeSpan(quote);

            message.setSpan(
                    new StyledQuoteSpan(ContextCompat.getColor(this.context, R.color.quoteBackgroundColor), 0xFF1375CC,
                            8.0F, 16.0F), start, end, flags);
        }

        return message;
    }

    /**
     * Sends the viewer id, the post author's id, the token and the post id, and lets the server
     * decide the result. A status of 1 shows "liked" or "unliked" depending on data.liked, and any
     * other status shows the retry message. A non-2xx reply is read as JSON of the form
     * error.message and that message is toasted; parse errors and network failures are only
     * logged. The count and label already changed in onClick stay as they are in every case.
     */
    private void likePost(ForumPost post) {
        // get post info
        final int postUserId = post.getUserId();
        final int postId = post.getPostId();

        apiClient.likePost(userId, postUserId, authToken, postId)
                .enqueue(new Callback<LikeResponse>() {
                      @Override
                      public void onResponse(Call<LikeResponse> call, Response<LikeResponse> response) {
                          if (response.isSuccessful()) {
                              LikeResponse likesResponse = response.body();

                              Context toastContext;
                              int messageId;

                              if (likesResponse.status == 1) {
                                  if (likesResponse.data.liked) {
                                      // The success toasts use the application context, while the
                                      // failure toast below uses the adapter's context.
                                      toastContext = App.getContext();
                                      messageId = R.string.post_liked;

                                  } else {
                                      toastContext = App.getContext();
                                      messageId = R.string.post_unliked;
                                  }

                              } else {
                                  toastContext = context;
                                  messageId = R.string.error_liking_post_please_try_again_after_sometime;
                              }

                              Toast.makeText(toastContext, messageId, Toast.LENGTH_SHORT).show();

                          } else {
                              try {
                                  // errorBody().string() reads the body once; the JSON must
                                  // contain an "error" object with a "message" string, or the
                                  // JSONException branch runs.
                                  JSONObject object = new JSONObject(response.errorBody().string());
                                  String apiMessage = object.getJSONObject("error").getString("message");

                                  Toast.makeText(context, apiMessage, Toast.LENGTH_SHORT).show();

                              } catch (JSONException | IOException e) {
                                  e.printStackTrace();
                              }
                          }
                      }

                      @Override
                      public void onFailure(Call<LikeResponse> call, Throwable t) {
                          t.printStackTrace();
                      }
                  }
                );
    }

    /**
     * Loads the ignore list from prefs on every call and scans it linearly. Each comparison
     * unboxes the Integer, so ids are matched by value; for example, 42 matches a stored 42.
     */
    private boolean isIgnoredUser(int user_id) {
        ArrayList<Integer> blackList = PrefsHelper.loadIntList("IGNORED_LIST");

        for (int i = 0; i < blackList.size(); i++) {
            if (user_id == blackList.get(i)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int getItemCount() {
        return this.posts.size();
    }

    /**
     * Replaces the list reference, context and page without notifying the RecyclerView, so the
     * caller must trigger the refresh.
     */
    public void setData(List<ForumPost> posts, Context context, int page) {
        this.posts = posts;
        this.context = context;
        this.page = page;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // View types come from each post's getViewType: 1 inflates a post row and 2 an ad row.
        switch (viewType) {
            case 1: {
                View postItemView = inflater.inflate(R.layout.item_post_list, parent, false);
                viewHolder = new PostViewHolder(postItemView);
                break;
            }
            case 2: {
                View postItemView = inflater.inflate(R.layout.item_admob, parent, false);
                // The ad holder receives the adapter's context so it can read the enable_admob
                // flag.
                viewHolder = new AdViewHolder(this.context, postItemView);
                break;
            }
        }

        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        return this.posts.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A new list per bind, so attachments from a recycled row never carry over.
        final List<PostEntry> attachments = new ArrayList<>();

        final ForumPost post = this.posts.get(position);
        // Type 2 rows need no binding because the ad is requested once, in the AdViewHolder
        // constructor.
        switch (holder.getItemViewType()) {
            case 1: {
                PostViewHolder postViewHolder = (PostViewHolder) holder;
                // Only the very first row gets the lighter separator color.
                postViewHolder.separator.setBackgroundColor(this.context.getResources().getColor((position == 0) ? R.color.listItemSeparatorWhite : R.color.listItemSeparatorColor));

                if (this.adPosition > 0) {
                    // One number is dropped per completed group of adPosition positions before this
                    // one. On page 1 with adPosition 5, positions 0 to 4 show 1 to 5, position 5
                    // shows 5 and position 7 shows 7. For page p, (p - 1) * PAGE_SIZE is added on
                    // top.
                    this.postNumber = (this.page - 1) * PostListActivity.PAGE_SIZE + position + 1 - position / this.adPosition;

                } else {
                    // Without ads the number is plain page offset plus position plus 1; for
                    // example, position 0 on page 1 shows 1.
                    this.postNumber = (this.page - 1) * PostListActivity.PAGE_SIZE + position + 1;
                }

                // setup image carousel
                imageAdapter = new PostAttachmentAdapter(attachments, this.context);

                // The list is filled after the adapter was created. This works because
                // PostAttachmentAdapter keeps this same list object, and the adapter is attached
                // further down.
                if (post.getAttachCount() > 0) {
                    List<Attachment> images = post.getAttachments();

                    for (int i = 0; i < images.size(); i++) {
                        Attachment attachment = images.get(i);
                        // The thumbnail URL becomes the entry's label, which PostAttachmentAdapter
                        // loads and later passes on as attachment_url.
                        attachments.add(new PostEntry(post, attachment.getThumbnailUrl(), images.get(i).getAttachmentId(), attachment));
                    }
                }

                // A new manager per bind, since a LayoutManager can belong to only one
                // RecyclerView.
                LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false);
                postViewHolder.imageRecyclerView.setLayoutManager(horizontalLayoutManager);

                postViewHolder.imageRecyclerView.setItemAnimator(new DefaultItemAnimator());

                postViewHolder.imageRecyclerView.setAdapter(imageAdapter);

                postViewHolder.usernameView.setText(post.getUsername());
                postViewHolder.dateView.setText(post.getFormattedPostDate());
                postViewHolder.numberView.setText(this.context.getString(R.string.post_list_number, this.postNumber));
                postViewHolder.likeCountView.setText(this.context.getString(R.string.post_likes_count, post.getLikes()));

                // An empty avatar URL falls back to a letter drawable built from the username.
                if (post.getAvatar().length() > 0) {
                    RequestOptions options = new RequestOptions()
                            .placeholder(R.color.avatarHolderDefaultColor)
                            .centerCrop();

                    RequestBuilder<Drawable> drawable = Glide.with(this.context).load(post.getAvatar());

                    drawable.apply(options);
                    drawable.into(postViewHolder.avatar);

                } else {
                    Drawable drawable = AvatarUtils.createLetterAvatar(post.getUsername());

                    postViewHolder.avatar.setImageDrawable(drawable);
                }


                // Selection shading must be reapplied on every bind because rows are recycled
                // between posts.
                if (this.selectedPosts.contains(post)) {
                    postViewHolder.rootLayout.setBackgroundColor(this.context.getResources().getColor(R.color.white2));

                } else {
                    postViewHolder.rootLayout.setBackgroundColor(this.context.getResources().getColor(R.color.white));
                }

                // INVISIBLE rather than GONE keeps the layout from shifting when the count goes
                // between 0 and 1.
                if (post.getLikes() == 0) {
                    postViewHolder.likeCountView.setVisibility(View.INVISIBLE);

                } else {
                    postViewHolder.likeCountView.setVisibility(View.VISIBLE);
                }

                postViewHolder.likeCountView.setText(this.context.getString(R.string.post_likes_count, post.getLikes()));

                // hide buttons if this is user's own post
                if (post.getUserId() == this.userId || isIgnoredUser(post.getUserId()) || this.userId == 0 || this.authToken.length() == 0) {
                    // Besides the viewer's own posts, the buttons are also hidden for ignored
                    // authors and when signed out, that is with user id 0 or an empty token.
                    postViewHolder.likeButton.setVisibility(View.INVISIBLE);
                    postViewHolder.replyButton.setVisibility(View.INVISIBLE);

                } else {
                    postViewHolder.likeButton.setVisibility(View.VISIBLE);
                    postViewHolder.replyButton.setVisibility(View.VISIBLE);
                }

                // This label is later read by onClick to decide between like and unlike, so it
                // must match the post's liked flag.
                if (post.getLiked()) {
                    postViewHolder.likeButton.setText(this.context.getString(R.string.unlike));

                } else {
                    postViewHolder.likeButton.setText(this.context.getString(R.string.like));
                }

                // The message is parsed even for ignored authors, whose row then shows the
                // ignored_user text instead.
                final SpannableString messageSpan = formatMessage(post.getDraft(), postViewHolder, post.getUserId());

                if (isIgnoredUser(post.getUserId())) {
                    postViewHolder.messageView.setText(R.string.ignored_user);

                } else {
                    postViewHolder.messageView.setText(messageSpan);
                }

                // Routes link taps in the message through LinkClickHandler below.
                postViewHolder.messageView.setMovementMethod(new LinkClickHandler());
                break;
            }
        }
    }

    /**
     * Returns the live list, so callers that change it also change which rows are shaded on the
     * next bind.
     */
    public List<ForumPost> getSelectedPosts() {
        return this.selectedPosts;
    }

    private class PostViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView usernameView;
        TextView dateView;
        TextView numberView;
        TextView likeCountView;
        TextView messageView;
        TextView likeButton;
        TextView replyButton;
        CircleImageView avatar;
        LinearLayout rootLayout;
        View separator;

        RecyclerView imageRecyclerView;

        PostViewHolder(View view) {
            super(view);

            this.imageRecyclerView = view.findViewById(R.id.imageRecyclerView);

            this.avatar = view.findViewById(R.id.postListItemAvatarContainer);
            this.usernameView = view.findViewById(R.id.postListItemUsernameContainer);
            this.dateView = view.findViewById(R.id.postListItemDateContainer);
            this.numberView = view.findViewById(R.id.postListItemNumberContainer);
            this.messageView = view.findViewById(R.id.postListItemMessageContainer);
            this.likeCountView = view.findViewById(R.id.postListItemLikeCountContainer);
            this.likeButton = view.findViewById(R.id.postLikeButton);
            this.replyButton = view.findViewById(R.id.postReplyButton);
            this.rootLayout = view.findViewById(R.id.postListItemRootLayout);
            this.separator = view.findViewById(R.id.postListListItemSeparator);

            this.replyButton.setOnClickListener(this);
            this.likeButton.setOnClickListener(this);

            this.avatar.setOnClickListener(this);
            this.usernameView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            final ForumPost post = PostListAdapter.this.posts.get(position);

            // The reply button only toggles selection and shading. The repeated token check keeps
            // signed-out taps from doing anything.
            if (view.getId() == R.id.postReplyButton) {

                // can not reply if not authorized
                String authToken = PrefsHelper.getString("auth_token", "");

                if (authToken.length() == 0) {
                    return;
                }

                // A second tap on the same post removes it again.
                if (PostListAdapter.this.selectedPosts.contains(post)) {
                    this.rootLayout.setBackgroundColor(PostListAdapter.this.context.getResources().getColor(R.color.white));
                    PostListAdapter.this.selectedPosts.remove(post);

                } else {
                    this.rootLayout.setBackgroundColor(PostListAdapter.this.context.getResources().getColor(R.color.white2));
                    PostListAdapter.this.selectedPosts.add(post);
                }

            } else if (view.getId() == R.id.postLikeButton) {

                // can not like if not authorized
                String authToken = PrefsHelper.getString("auth_token", "");

                if (authToken.length() == 0) {
                    return;
                }

                // Updates the UI and the post object before the request, without waiting for the
                // server.
                int likes = post.getLikes();

                Boolean liked;
                // The direction comes from the button's label, set in bind from getLiked. For
                // example, 3 likes with the label "like" become 4, and the label switches to
                // "unlike".
                if (this.likeButton.getText().toString().equals(PostListAdapter.this.context.getString(R.string.like))) {
                    this.likeButton.setText(PostListAdapter.this.context.getString(R.string.unlike));

                    likes++;
                    post.setLikes(likes);
                    this.likeCountView.setText(PostListAdapter.this.context.getResources().getString(R.string.post_likes_count, likes));
                    this.likeCountView.setVisibility(View.VISIBLE);

                    liked = true;

                } else {
                    this.likeButton.setText(PostListAdapter.this.context.getString(R.string.like));

                    // Unliking from 1 gives 0, which also hides the count view.
                    likes--;
                    post.setLikes(likes);

                    if (likes == 0) {
                        this.likeCountView.setVisibility(View.INVISIBLE);
                    }

                    this.likeCountView.setText(PostListAdapter.this.context.getResources().getString(R.string.post_likes_count, likes));

                    liked = false;
                }

                // Storing the new state on the post keeps it when the row is rebound; likePost
                // then asks the server.
                post.setLiked(liked);
                post.setLikes(likes);

                likePost(post);

            } else {
                int id = view.getId();
            }

            // A separate if rather than an else-if: it runs after the branches above, but only the
            // avatar and username ids can match it.
            if (view.getId() == R.id.postListItemAvatarContainer || view.getId() == R.id.postListItemUsernameContainer) {
                // ignore clicking on your own avatar
                if (PostListAdapter.this.userId == post.getUserId()) {
                    return;
                }

                // The intent is built with the application context but started from the adapter's
                // context.
                Intent intent = new Intent(App.getContext(), OtherUsersWallActivity.class);

                intent.putExtra("user_id", post.getUserId());
                intent.putExtra("avatar_url", post.getAvatar());
                intent.putExtra("username", post.getUsername());

                PostListAdapter.this.context.startActivity(intent);
            }
        }
    }

    /**
     * Placeholder view holder used to display admobs
     */
    private static class AdViewHolder extends RecyclerView.ViewHolder {
        /**
         * Stays null when enable_admob is false, and the row is then shown without loading an ad.
         */
        AdView adView;

        AdViewHolder(final Context context, View view) {
            super(view);

            if (context.getResources().getBoolean(R.bool.enable_admob)) {
                adView = view.findViewById(R.id.adView);

                AdRequest adRequest = new AdRequest.Builder().build();

                // Load the adView with an AdRequest from the AdRequest.Builder class.
                adView.loadAd(adRequest);
            }
        }
    }

    private class LinkClickHandler extends LinkClickMovementMethod {
        @Override
        public void onLinkClick(String linkUrl) {
            // The domain string may appear anywhere in the URL for it to count as in-app.
            if (linkUrl.contains(PostListAdapter.this.context.getString(R.string.domain))) {
                // Captures the digits after the slug. For example, "threads/some-title.123/" gives
                // thread id 123. Thread links are tried before forum links.
                Pattern threadPattern = Pattern.compile("threads/[A-z0-9-]+.([0-9]+)/");
                Matcher threadMatcher = threadPattern.matcher(linkUrl);

                if (threadMatcher.find() && threadMatcher.group(1).length() > 0) {
                    Intent mediaIntent = new Intent(PostListAdapter.this.context, PostListActivity.class);

                    mediaIntent.putExtra("thread_id", Integer.parseInt(threadMatcher.group(1)));

                    PostListAdapter.this.context.startActivity(mediaIntent);

                } else {
                    // Forum links have the same shape, and their number is passed as node_id to
                    // ThreadListActivity.
                    Pattern forumPattern = Pattern.compile("forums/[A-z0-9-]+.([0-9]+)/");
                    Matcher forumMatcher = forumPattern.matcher(linkUrl);

                    if (forumMatcher.find() && forumMatcher.group(1).length() > 0) {
                        Intent intent = new Intent(App.getContext(), ThreadListActivity.class);

                        intent.putExtra("node_id", Integer.parseInt(forumMatcher.group(1)));

                        PostListAdapter.this.context.startActivity(intent);

                    } else {
                        // Same-domain links that match neither pattern still open in the in-app
                        // browser.
                        Intent intent = new Intent(PostListAdapter.this.context, WebBrowserActivity.class);
                        intent.putExtra("link", linkUrl);
                        PostListAdapter.this.context.startActivity(intent);
                    }
                }

            } else {
                // Off-domain links also open in the in-app browser rather than an external app.
                Intent intent = new Intent(PostListAdapter.this.context, WebBrowserActivity.class);
                intent.putExtra("link", linkUrl);
                PostListAdapter.this.context.startActivity(intent);
            }
        }
    }
}
