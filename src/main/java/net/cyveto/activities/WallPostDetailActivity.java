/*
 * Shows one wall post with its paged comments and lets the user like it or post a reply, acting as
 * the PostLikeView that a PostLikePresenter drives. onCreate hands the intent extras to the
 * presenter, binds the views, asks the presenter to show the post and load the first comment page,
 * then lets EndlessScrollListener request later pages as the list scrolls. The comments list field
 * is shared by reference with PostCommentAdapter, so addComments and clearComments change it in
 * place and notify the adapter. A like click flips a local liked flag and marks a result, which
 * onBackPressed returns to the caller with the post id and position.
 */
package net.cyveto.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import net.cyveto.Arabicrap.R;
import net.cyveto.adapters.PostCommentAdapter;
import net.cyveto.listeners.EndlessScrollListener;
import net.cyveto.model.ProfilePostComment;
import net.cyveto.postlike.PostLikePresenter;
import net.cyveto.postlike.PostLikeView;
import net.cyveto.utils.AvatarUtils;
import net.cyveto.utils.PrefsHelper;

public class WallPostDetailActivity extends AppCompatActivity implements PostLikeView, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private com.github.rahatarmanahmed.cpv.CircularProgressView progressView;
    private TextView usernameView;
    private TextView dateView;
    private TextView messageView;
    private TextView likeCountView;
    private TextView likeButton;
    private TextView replyButton;
    private CircleImageView avatarImage;
    private int profilePostId;
    private int postPosition;
    private LinearLayoutManager layoutManager;
    private PostCommentAdapter commentsAdapter;
    /**
     * In this class the list changes only in addComments and clearComments, and each is followed
     * by notifyDataSetChanged so the adapter sees the same contents.
     */
    private ArrayList<ProfilePostComment> comments = new ArrayList<>();
    private String username;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView commentsList;
    private PostLikePresenter presenter;
    private EditText replyInput;
    /**
     * Read from the focus_reply extra; when true, onCreate focuses the reply box and asks for the
     * soft keyboard.
     */
    private Boolean focusReply = false;
    /**
     * Starts from the post_liked extra, false if absent, and flips on every like click; it reaches
     * the caller only when hasResult is true.
     */
    private boolean postLiked;
    /**
     * Set by the first like click and never reset, so two clicks that cancel each other out still
     * return RESULT_OK.
     */
    private boolean hasResult = false;

    private void initPresenter() {
        presenter = new PostLikePresenter(this, getBaseContext());
    }

    private void setupScrollListener() {

        // setOnScrollListener keeps a single listener, so each call replaces the last one;
        // onRefresh relies on this to swap in a fresh EndlessScrollListener. Each page number it
        // reports goes to the presenter with false.
        commentsList.setOnScrollListener(
                new EndlessScrollListener(this.layoutManager, this, false) {

                    @Override
                    public void onLoadMore(int page) {
                        presenter.loadComments(page, false);
                    }
                }
        );
    }

    @Override
    public void onCommentPosted() {
        Toast.makeText(this, R.string.comment_successfully_posted, Toast.LENGTH_SHORT).show();
        replyInput.setText("");
        // Hides the keyboard once the text is cleared. setRefreshing does not call onRefresh, so
        // the line below only shows the spinner, which stays until addComments or a finished
        // refresh turns it off.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(replyInput.getWindowToken(), 0);
        swipeRefresh.setRefreshing(true);
    }

    @Override
    public void onRefresh() {

        // The Handler binds to the looper of the calling thread, the UI thread here, so after a
        // 2.5 second pause the reload, the new scroll listener and hiding the spinner all run on
        // the UI thread. Page 1 is asked for with true, unlike the false used by onCreate and by
        // paging.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                presenter.loadComments(1, true);
                setupScrollListener();

                swipeRefresh.setRefreshing(false);
            }

        }, 2500);
    }

    @Override
    public void showLikeButton(int currentUserId, boolean liked, int postUserId) {

        // When the two ids match, the like button is hidden. INVISIBLE keeps its space, so the row
        // layout does not shift. Otherwise the label follows liked: "unlike" when true, "like"
        // when false.
        if (postUserId == currentUserId) {
            likeButton.setVisibility(View.INVISIBLE);
        } else {
            likeButton.setText(getString(liked ? R.string.unlike : R.string.like));
            likeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only ever turns the progress view on; addComments is what sets it to GONE.
     */
    public void showProgress(Boolean showControls) {

        if (showControls) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wall_post_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        initPresenter();

        /** START GETTING ARGUMENTS */

        // get arguments passed to activity
        Bundle arguments = getIntent().getExtras();

        if (arguments != null) {

            // The presenter takes the extras before any view is bound. showPost runs only
            // after all view references are set below.
            presenter.restoreArguments(arguments);

            // Missing keys keep the field defaults, false for both flags; the two ids fall back to
            // getInt's default of 0 when absent.
            if (arguments.containsKey("focus_reply")) focusReply = arguments.getBoolean("focus_reply");

            if (arguments.containsKey("post_liked")) postLiked = arguments.getBoolean("post_liked");
            profilePostId = arguments.getInt("profile_post_id");
            postPosition = arguments.getInt("post_position");

        } else {
            // Without extras the screen still builds and loads, with both ids left at 0.
            Toast.makeText(this, R.string.an_error_occurred_please_try_again_after_some_time, Toast.LENGTH_SHORT).show();
        }

        /** END GETTING ARGUMENTS */

        /** START SET UP LAYOUT */

        replyInput = (EditText) findViewById(R.id.wallPostDetailReply);

        if (focusReply) {
            replyInput.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(replyInput, InputMethodManager.SHOW_IMPLICIT);

        } else {
            replyInput.clearFocus();
        }

        usernameView = (TextView) findViewById(R.id.postDetailUsernameContainer);
        dateView = (TextView) findViewById(R.id.postDetailDateContainer);
        messageView = (TextView) findViewById(R.id.postDetailMessageContainer);
        likeCountView = (TextView) findViewById(R.id.postDetailLikeCountContainer);
        likeButton = (TextView) findViewById(R.id.postDetailLikeButton);
        replyButton = (TextView) findViewById(R.id.postDetailReplyButton);
        avatarImage = (CircleImageView) findViewById(R.id.postDetailAvatarContainer);
        commentsList = (RecyclerView) findViewById(R.id.postCommentsList);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.commentsSwipeRefreshLayout);
        progressView = (CircularProgressView) findViewById(R.id.progressView);
        // The spinner is turned on here and again before the first load; addComments turns it off.
        swipeRefresh.setRefreshing(true);

        /** END SET UP LAYOUT */

        presenter.showPost();

        /** START LOADING DATA */

        PrefsHelper.getString("auth_token", "");

        PrefsHelper.getInt("user_id", 0);

        layoutManager = new LinearLayoutManager(this);

        commentsList.setLayoutManager(layoutManager);

        // The adapter holds this same comments list. clearComments clears it in place and
        // notifies, so both always see one list.
        commentsAdapter = new PostCommentAdapter(comments, this);

        commentsList.setAdapter(commentsAdapter);

        swipeRefresh.setRefreshing(true);

        // Loads the first page; the scroll listener set next asks for the following pages.
        presenter.loadComments(1, false);

        setupScrollListener();

        /** END LOADING DATA */

        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        swipeRefresh.setOnRefreshListener(this);
        likeButton.setOnClickListener(this);
        replyButton.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Up and Back both leave here.
     */
    @Override
    public void onBackPressed() {

        // After a like change the caller gets RESULT_OK plus the post id, its list position and
        // the final liked state; otherwise it gets RESULT_CANCELED with no data. finish runs in
        // both cases.
        if (hasResult) {
            Intent intent = new Intent();
            intent.putExtra("profile_post_id", profilePostId);
            intent.putExtra("post_position", postPosition);
            intent.putExtra("post_liked", postLiked);
            setResult(RESULT_OK, intent);

        } else {
            setResult(RESULT_CANCELED);
        }

        finish();
    }

    @Override
    public void setUsername(String username) {

        // The username is stored only when the view exists; setAvatarUrl reads it for the letter
        // avatar, so this has to run before setAvatarUrl for that avatar to use the name.
        if (usernameView != null) {
            usernameView.setText(username);
            this.username = username;
        }
    }

    @Override
    public void setAvatarUrl(String avatarUrl) {

        // A URL of length 0 falls back to a letter avatar from the stored username; any other URL
        // is loaded by Glide, showing a placeholder colour while it fetches and then
        // center-cropped into the circle view.
        if (avatarUrl.length() > 0) {

            // load image with Glide from URL
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.color.avatarHolderDefaultColor).centerCrop();

            RequestBuilder<Drawable> requestBuilder = Glide.with(this).load(avatarUrl);

            requestBuilder.apply(requestOptions);
            requestBuilder.into(avatarImage);

        } else {
            // fall back to a default avatar built from the username
            avatarImage.setImageDrawable(
                    AvatarUtils.createLetterAvatar(this.username)
            );
        }
    }

    @Override
    public void setAuthorName(String username) {
        getSupportActionBar().setTitle(username);
    }

    @Override
    public void setLikeLabel(String label) {
        likeButton.setText(label);
    }

    @Override
    public void setLikeCount(int likeCount) {

        // The count text is written even for zero, and zero only hides it, with INVISIBLE keeping
        // its space. Example: 0 sets the text and then hides the view, while 3 sets it and shows
        // it.
        if (likeCountView != null) {
            likeCountView.setText(getString(R.string.post_likes_count, likeCount));
        }

        if (likeCount == 0) {
            if (likeCountView != null) {
                likeCountView.setVisibility(View.INVISIBLE);
            }
        } else {
            if (likeCountView != null) {
                likeCountView.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void addComments(List<ProfilePostComment> page) {
        // Appends a page after the existing items, then hides the first-load progress view and
        // stops the refresh spinner.
        comments.addAll(page);
        commentsAdapter.notifyDataSetChanged();
        progressView.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void clearComments() {

        // refresh comments list
        comments.clear();
        commentsAdapter.notifyDataSetChanged();
    }

    @Override
    public String getCommentText() {
        return String.valueOf(replyInput.getText());
    }

    @Override
    public void setMessage(String message) {

        if (messageView != null) {
            messageView.setText(message);
        }
    }

    @Override
    public void setPostDate(String date) {

        if (dateView != null) {
            dateView.setText(date);
        }
    }

    @Override
    public CharSequence getLikeText() {
        // Returns the label currently shown, the like or unlike string as last set by
        // showLikeButton or setLikeLabel.
        return likeButton.getText().toString();
    }

    @Override
    public String[] getLikeCounts() {
        // Splits the shown count label on single spaces; a label such as "3 likes" gives ["3",
        // "likes"], so the number sits at index 0 when the label starts with it.
        return likeCountView.getText().toString().split(" ");
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.postDetailLikeButton:
                // The presenter toggles first, then the local flag flips so it matches what
                // onBackPressed will return.
                presenter.toggleLike();
                postLiked = !postLiked;
                hasResult = true;
                break;

            case R.id.postDetailReplyButton:
                presenter.submitCurrentComment();
                break;
        }
    }
}
