/*
 * Shows one forum thread's posts a page at a time and lets the user reply to them. onCreate binds
 * views, builds the presenter and the BB-code processor, reads the thread and any jump target from
 * the intent and the user id and token from preferences, then asks the presenter for the first
 * load. The presenter calls back through the PostListView methods: it appends posts and ad
 * placeholders to the list shared with the adapter, sets page counts and the reply hash, then
 * calls showPosts to publish the batch. Pagination buttons, swipe-to-refresh and a successful
 * reply all reload through the presenter.
 */
package net.cyveto.core.postlist;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.material.snackbar.Snackbar;

import org.kefirsf.bb.BBProcessorFactory;
import org.kefirsf.bb.TextProcessor;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.cyveto.App;
import net.cyveto.Arabicrap.R;
import net.cyveto.activities.ThreadReplyActivity;
import net.cyveto.adapters.PostListAdapter;
import net.cyveto.api.ApiService;
import net.cyveto.core.login.LoginActivity;
import net.cyveto.model.Attachment;
import net.cyveto.model.ForumPost;
import net.cyveto.utils.PrefsHelper;

public class PostListActivity extends AppCompatActivity implements PostListView {


    /**
     * Posts per page; used both as the request limit and in every page calculation, such as
     * setTotalPosts and the jump target in setupRecyclerView.
     */
    public static int PAGE_SIZE = 10;
    /**
     * Public so PostListActivity_ViewBinding can assign them; they are null until ButterKnife.bind
     * runs in onCreate.
     */
    public LinearLayout paginationViewContainer;
    public TextView currentPageTextView;
    public TextView totalPageTextView;
    public ImageButton nextPageButton;
    public ImageButton previousPageButton;
    public ImageButton firstPageButton;
    public ImageButton lastPageButton;
    public CircularProgressView circularProgressView;
    public CircularProgressView postListProgressView;
    public SwipeRefreshLayout swipeRefreshPostLayout;
    public RecyclerView recyclerView;
    public EditText postListReplyMessageContainer;
    public androidx.appcompat.widget.Toolbar toolbar;
    /**
     * onCreate hides one of these two: a stored auth token hides the login prompt, and no token
     * hides the reply box.
     */
    LinearLayout replyMessageBoxContainer, loginToReplyContainer;
    private String threadTitle = "";
    private PostListPresenter presenter;
    /**
     * Built once in setupViews from the bundled config.xml and handed to the presenter for every
     * post it renders.
     */
    private TextProcessor appConfig;
    private ApiService api;
    /**
     * Backing list shared with the adapter; presenter callbacks append to it and showPosts
     * publishes it. reloadFirstPage swaps in a new list.
     */
    private ArrayList<ForumPost> posts;
    private PostListAdapter adapter;
    private String replyText = "";
    private String quoteText = "";
    private List<ForumPost> selectedPosts;
    /**
     * Non-zero means the intent asked to open at a specific post, which makes setupRecyclerView
     * load the page holding postPosition.
     */
    private int postId = 0;
    /**
     * Zero-based index of that post within the thread.
     */
    private int postPosition = 0;
    private ForumPost currentPost;
    /**
     * Security token read from the latest page response's attachment parameters and sent with each
     * reply; empty until a response supplies one.
     */
    private String hash = "";
    private int threadId;
    /**
     * 1-based; overwritten with the page number the server reports after each load.
     */
    private int currentPage = 1;
    private int totalPages = 0;
    private int userId = 0;
    private String authToken = "";
    /**
     * True while a reply request is outstanding, so repeated taps don't send it again.
     */
    private boolean replying = false;

    /**
     * Missing keys leave the field defaults in place. If both post_id and load_content_id are
     * present, load_content_id wins because it is read last.
     */
    private void readExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("thread_id")) {
                this.threadId = extras.getInt("thread_id");
            }
            if (extras.containsKey("thread_title")) {
                this.threadTitle = extras.getString("thread_title");
            }
            if (extras.containsKey("post_position")) {
                this.postPosition = extras.getInt("post_position");
            }

            if (extras.containsKey("post_id")) {
                this.postId = extras.getInt("post_id", 0);
            }

            if (extras.containsKey("forum_title")) {
                extras.getString("forum_title");
            }
            if (extras.containsKey("load_content_id")) {
                this.postId = extras.getInt("load_content_id");
            }
        }
    }

    /**
     * Must run after ButterKnife.bind, since it tints the bound buttons, and before
     * setupRecyclerView, which uses the presenter and api created here.
     */
    private void setupViews() {
        presenter = new PostListPresenter();
        api = App.getBaseApi();
        InputStream is;
        try {
            is = getResources().getAssets().open("config.xml");
            // If opening or reading throws IOException, the exception is only printed and
            // appConfig stays null, which processBBCode then passes on.
            appConfig = BBProcessorFactory.getInstance().create(is);
            is.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.nextPageButton.setColorFilter(getResources().getColor(R.color.white));
        this.previousPageButton.setColorFilter(getResources().getColor(R.color.white));
        this.firstPageButton.setColorFilter(getResources().getColor(R.color.white));
        this.lastPageButton.setColorFilter(getResources().getColor(R.color.white));

        swipeRefreshPostLayout.setColorSchemeColors(getResources().getColor(R.color.swipeRefreshColor));
    }

    /**
     * Clearing first makes getItemCount 0, so the presenter's ad offsets restart and the new page
     * replaces the old one. The page label set here is later overwritten with the server's current
     * page.
     */
    private void loadPage(int pageNumber) {
        clearPosts();
        presenter.loadPage(this, this.api, this.threadId, this.userId, this.authToken, PAGE_SIZE, pageNumber, 0);
        this.currentPageTextView.setText(String.valueOf(pageNumber));
    }

    /**
     * With ads disabled the adapter gets position 0. A jump target loads the page containing it
     * and scrolls to its index there; otherwise loadPosts is called with no page number.
     */
    private void setupRecyclerView() {
        int newContentPosition = 0;
        Resources res = getResources();
        if (res.getBoolean(R.bool.enable_admob)) {
            newContentPosition = res.getInteger(R.integer.ad_position);
        }

        this.posts = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(layoutManager);
        this.adapter = new PostListAdapter(posts, this, newContentPosition, getParent());
        this.recyclerView.setAdapter(this.adapter);
        if (postId > 0) {
            // For example, postPosition 23 gives 23 / 10 + 1 = page 3 and in-page index 23 % 10 =
            // 3; the division is already integer, so floor changes nothing.
            int page = (int) (Math.floor(postPosition / PAGE_SIZE) + 1);
            presenter.loadPage(this, this.api, this.threadId, this.userId, this.authToken, PAGE_SIZE, page, postPosition % PAGE_SIZE);
        } else {
            presenter.loadPosts(this, this.api, this.threadId, this.userId, this.authToken, PAGE_SIZE);
        }
    }

    /**
     * Skips the request when already on page 1.
     */
    private void goToFirstPage() {
        if (currentPage != 1) {
            currentPage = 1;
            loadPage(currentPage);
        }
    }

    /**
     * totalPages is 0 until the first successful response calls setTotalPosts; until then this
     * does nothing.
     */
    private void goToLastPage() {
        if (totalPages > 0 && currentPage != totalPages) {
            currentPage = totalPages;
            loadPage(currentPage);
        }
    }

    /**
     * Does nothing while totalPages is still 0 or when already on the last page.
     */
    private void goToNextPage() {
        if (currentPage < totalPages) {
            currentPage++;
            loadPage(currentPage);
        }
    }

    private void goToPreviousPage() {
        if (currentPage > 1) {
            currentPage--;
            loadPage(currentPage);
        }
    }

    /**
     * Any scroll fades the pagination bar in; once scrolling stops, hidePaginationBar fades it out
     * again after a delay.
     */
    private void addScrollListener() {
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only the idle state schedules the fade-out; dragging and settling leave the bar
                // as it is.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    hidePaginationBar();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Fires for every scroll step, restarting the fade-in each time.
                showPaginationBar();
            }
        });
    }

    @Override
    public void showLoadError() {
        Toast.makeText(this, R.string.error_fetching_threads, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void hidePaginationBar() {
        // Fades from the current alpha to 0 over 500 ms after a 5 s delay. The presenter also
        // calls this after each load response, so the bar fades once a page has arrived.
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(paginationViewContainer, "alpha", 0f);
        fadeOut.setDuration(500);
        fadeOut.setStartDelay(5000);
        fadeOut.start();
    }

    @Override
    public boolean isAdsEnabled() {
        return getResources().getBoolean(R.bool.enable_admob);
    }

    /**
     * Counts posts and ad placeholders alike; the presenter uses it as the starting position for a
     * new batch.
     */
    @Override
    public int getItemCount() {
        return posts.size();
    }

    @Override
    public void showEmptyReplyError() {
        Toast.makeText(getBaseContext(), R.string.please_enter_a_message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showReplyPosted() {
        Toast.makeText(this, R.string.reply_posted_successfully, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the full reply screen. Each selected post's whole message is quoted, untrimmed,
     * followed by the text in the reply box.
     */
    public void OnExpandedReplyButtonClick() {
        selectedPosts = adapter.getSelectedPosts();
        quoteText = "";
        replyText = postListReplyMessageContainer.getText().toString();
        if (selectedPosts.size() > 0) {
            for (int i = 0; i < selectedPosts.size(); i++) {
                currentPost = selectedPosts.get(i);
                String message = currentPost.getMessage();
                // The thread_reply_message string is formatted with username, post id, user id and
                // message, in that order.
                quoteText += getString(R.string.thread_reply_message, currentPost.getUsername(), currentPost.getPostId(), currentPost.getUserId(), message);
            }
        }
        if (replyText.length() > 0) {
            // Added after all quotes so the user's own text ends the draft.
            quoteText += replyText + "\n";
        }
        Intent intent = new Intent(this, ThreadReplyActivity.class);
        intent.putExtra("message", quoteText);
        intent.putExtra("thread_id", threadId);
        intent.putExtra("thread_title", threadTitle);
        // Passes along the hash from the last page response together with the thread id and title.
        intent.putExtra("hash", hash);
        startActivity(intent);
    }

    public void OnFirstPageButtonClick() {
        goToFirstPage();
    }

    public void OnLastPageButtonClick() {
        goToLastPage();
    }

    public void OnLoginToReplyClick() {
        startActivity(new Intent(this, LoginActivity.class));
    }

    public void OnNextPageButtonClick() {
        goToNextPage();
    }

    public void OnPreviousPageButtonClick() {
        goToPreviousPage();
    }

    /**
     * While a reply is in flight (replying is true), taps are ignored. The presenter clears the
     * flag through setReplying(false) on every outcome. The login prompt appears only when no
     * token is present.
     */
    public void OnReplyButtonClick() {
        if (authToken.length() == 0 || replying) {
            if (!replying) {
                showLoginPrompt();
            }

            return;
        }

        replying = true;
        // With branding enabled, a fixed signature link is appended after two line breaks.
        if (this.getResources().getBoolean(R.bool.enable_branding)) {
            replyText = postListReplyMessageContainer.getText() + " \n \n[URL='https://bluebird.example']Powered by Bluebird[/URL]";
        } else {
            // Concatenating an empty string turns the Editable into a String.
            replyText = postListReplyMessageContainer.getText() + "";
        }
        quoteText = "";
        selectedPosts = adapter.getSelectedPosts();
        if (selectedPosts.size() != 0) {
            for (int i = 0; i < selectedPosts.size(); i++) {
                currentPost = selectedPosts.get(i);
                String message = currentPost.getMessage();
                // keep only the first line written after the quoted block
                if (message.contains("[/QUOTE]")) {
                    // The + 9 skips the 8-character closing tag plus one more character. For
                    // example, for a message of [QUOTE]a[/QUOTE], a newline, hi, a newline and
                    // more, the tag starts at 8, start is 17 and the next newline is at 19,
                    // keeping hi. Math.min keeps start in range when the tag ends the message,
                    // which yields an empty string.
                    int start = Math.min(message.indexOf("[/QUOTE]") + 9, message.length());
                    int end = message.indexOf("\n", start);
                    message = (end == -1) ? message.substring(start) : message.substring(start, end);
                }
                quoteText += getString(R.string.thread_reply_message, currentPost.getUsername(), currentPost.getPostId(), currentPost.getUserId(), message);
            }
            // Quotes come first, then the typed text and any signature.
            quoteText += replyText + "\n";
            presenter.sendReply(this, this.api, this.threadId, this.userId, this.authToken, hash, quoteText);
        } else {
            // With nothing selected, the typed text is sent alone.
            presenter.sendReply(this, this.api, this.threadId, this.userId, this.authToken, hash, replyText);
        }
    }

    @Override
    public void clearReplyBox() {
        // Also hides the soft keyboard attached to the reply box's window.
        postListReplyMessageContainer.setText("");
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(postListReplyMessageContainer.getWindowToken(), 0);
    }

    @Override
    public void showReplyError() {
        Toast.makeText(this, R.string.error_replying_to_the_thread, Toast.LENGTH_SHORT).show();
    }

    @Override
    public String formatAttachments(String message, List<Attachment> attachments) {
        String formattedMessage = message;
        String regExp;
        if (!attachments.isEmpty()) {
            regExp = "\\[ATTACH[^\\]]*\\]";
            for (Attachment attachment : attachments) {
                if (attachment.isVideo()) {
                    // In a replaceAll replacement a backslash makes the next character literal, so
                    // the leading escaped bracket comes out as a plain [url=.
                    String urlPattern = "\\[url='" + attachment.getViewUrl() + "'][img]" + attachment.getThumbnailUrl() + "[/img][/url]";
                    // Appending the id and the closing tag ties the match to this attachment, so
                    // id 7 does not match a tag holding 71.
                    formattedMessage = formattedMessage.replaceAll(regExp + attachment.getAttachmentId() + "\\[\\/ATTACH\\]", urlPattern);
                    Log.d("Robin Message: ",formattedMessage);
                }
            }
        }
        // The captured digits fill $1 in the replacement below.
        regExp = "\\[ATTACH[^\\]]*\\]([0-9]+)\\[\\/ATTACH\\]";
        String urlPattern = "[ATTACH]" + getString(R.string.base_url) + "api.php?action=attachment-view&attachment_id=$1&visitor_id=" + this.userId + "&token=" + this.authToken + "[/ATTACH]";
        return formattedMessage.replaceAll(regExp, urlPattern);
    }

    /**
     * Only ever makes the spinner visible; showPosts hides it.
     */
    public void showProgress(Boolean hideSpinner) {
        if (hideSpinner) {
            circularProgressView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Appends without notifying the adapter; showPosts publishes the batch.
     */
    @Override
    public void addAdPlaceholder(ForumPost forumPost) {
        this.posts.add(forumPost);
    }

    @Override
    public void setReplying(boolean replying) {
        this.replying = replying;
    }

    @Override
    public void addPost(ForumPost forumPost) {
        // Like addAdPlaceholder, the post is not shown until showPosts.
        this.posts.add(forumPost);
    }

    @Override
    public void showCurrentPage(int pageNumber) {
        currentPageTextView.setText(String.valueOf(pageNumber));
    }

    @Override
    public void setTotalPosts(int totalPosts) {
        // Rounds up: 25 posts make 3 pages, 20 make 2, and 0 makes 0, which leaves last-page and
        // next-page navigation inactive.
        this.totalPages = (int) Math.ceil((float) totalPosts / (float) PAGE_SIZE);
        totalPageTextView.setText(String.valueOf(totalPages));
    }

    @Override
    public void setHash(String securityToken) {
        this.hash = securityToken;
    }

    @Override
    public void showPosts() {
        // Hands the current list and page to the adapter before the full refresh; both spinners
        // are hidden once posts are shown.
        this.adapter.setData(this.posts, this, currentPage);
        this.adapter.notifyDataSetChanged();
        this.postListProgressView.setVisibility(View.GONE);
        this.circularProgressView.setVisibility(View.GONE);
    }

    /**
     * Runs after a successful reply: rebuilds list and adapter and reloads page 1. Like
     * setupRecyclerView, it passes the ad position only when ads are enabled. Each call puts a new
     * scroll listener in place of the old one.
     */
    @Override
    public void reloadFirstPage(int adPosition) {
        this.posts = new ArrayList<>();
        this.adapter = new PostListAdapter(posts, this, isAdsEnabled() ? adPosition : 0, getParent());
        this.recyclerView.setAdapter(this.adapter);
        presenter.loadPage(this, this.api, this.threadId, this.userId, this.authToken, PAGE_SIZE, 1, 0);
        this.addScrollListener();
    }

    @Override
    public void scrollToPost(int position) {
        // Positions greater than the list size are ignored.
        if (position <= posts.size()) {
            recyclerView.scrollToPosition(position);
        }
    }

    /**
     * Notifies at once so the old page disappears while the next one loads.
     */
    public void clearPosts() {
        this.posts.clear();
        this.adapter.notifyDataSetChanged();
    }

    public void showLoginPrompt() {
        // Anchored to the content root, so it appears whichever container is visible; its action
        // opens LoginActivity.
        View view = findViewById(android.R.id.content);
        Snackbar snackBar = Snackbar.make(view, R.string.please_login_to_access_this, Snackbar.LENGTH_LONG);
        snackBar.setAction(R.string.login, v -> startActivity(new Intent(getBaseContext(), LoginActivity.class)));
        snackBar.setActionTextColor(getResources().getColor(android.R.color.holo_red_light));
        snackBar.show();
    }

    @Override
    public String rgbToHex(String html) {

        return presenter.rgbToHex(html);
    }

    @Override
    public void setCurrentPage(int page) {
        currentPage = page;
    }

    public void showPaginationBar() {
        paginationViewContainer.clearAnimation();
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(paginationViewContainer, "alpha", 1f);
        fadeIn.setDuration(300);
        fadeIn.start();
    }

    @Override
    public String processBBCode(String message) {
        return presenter.processBBCode(appConfig, message);
    }

    @Override
    public int getAdPosition() {
        // Read from resources whatever the enable_admob flag is; callers check isAdsEnabled
        // themselves.
        return getResources().getInteger(R.integer.ad_position);
    }

    /**
     * Order matters: bind before setupViews, which tints bound views; readExtras before the title
     * and setupRecyclerView; and the stored user id and token before setupRecyclerView issues the
     * first request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_list);
        ButterKnife.bind(this);
        setupViews();
        readExtras();

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(threadTitle);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        this.userId = PrefsHelper.getInt("user_id", 0);
        this.authToken = PrefsHelper.getString("auth_token", "");
        setupRecyclerView();
        addScrollListener();
        // showPosts hides this spinner once the first batch arrives.
        postListProgressView.setVisibility(View.VISIBLE);
        (authToken.length() != 0 ? loginToReplyContainer : replyMessageBoxContainer).setVisibility(View.GONE);

        swipeRefreshPostLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads the page currently shown; the refresh indicator is dismissed at once
                // instead of when the response arrives.
                loadPage(currentPage);
                PostListActivity.this.swipeRefreshPostLayout.setRefreshing(false);

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showToast(String errorMsg) {
        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
    }
}
