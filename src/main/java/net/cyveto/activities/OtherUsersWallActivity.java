/*
 * Shows another user's profile wall: a collapsing header with avatar and username, follower and
 * following counts, a paged list of posts, a box for posting to that wall, pull-to-refresh and a
 * button that starts a conversation with the user. onCreate reads user_id, username and avatar_url
 * from the launch extras, passes the bundle to WallPresenter, paints placeholders from those
 * values, then asks the presenter for the first page. The presenter answers through the WallView
 * callbacks, which fill the list, counts and avatar and switch between the empty, loading and
 * error states. Later pages are requested by EndlessScrollListener, which is installed again
 * whenever the wall reloads from page 1.
 */
package net.cyveto.activities;

import com.bumptech.glide.request.RequestOptions;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import net.cyveto.App;
import net.cyveto.Arabicrap.R;
import net.cyveto.adapters.WallPostsAdapter;
import net.cyveto.listeners.EndlessScrollListener;
import net.cyveto.model.ProfilePost;
import net.cyveto.wall.WallPresenter;
import net.cyveto.wall.WallView;
import net.cyveto.utils.AvatarUtils;
import net.cyveto.utils.PrefsHelper;

public class OtherUsersWallActivity extends AppCompatActivity implements WallView {

    private WallPresenter presenter;
    private RecyclerView postListView;
    /**
     * Built over the posts list with the wall owner's id; showWallItems hands it each new result
     * through updateData.
     */
    private WallPostsAdapter postAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Filled from the extras and null when absent; it becomes "John Doe" only when an avatar_url
     * extra exists, so the letter avatar drawn in onCreate has a name.
     */
    private String username = null;
    private String avatarUrl = null;
    /**
     * Placeholders only: onCreate prints these zeros until the presenter calls setFollowerCount
     * and setFollowingCount.
     */
    private int followersCount = 0;
    private int followingCount = 0;
    private ArrayList<ProfilePost> posts = new ArrayList<>();
    private EditText messageInput;
    private FloatingActionButton createConversationButton;
    private TextView userNameView;
    private CircleImageView avatarView;
    private TextView followingCountView;
    private TextView followersCountView;
    private ImageView headerImageView;
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout noPostsContainer;
    private CircularProgressView progressView;
    private Button createPostButton;
    /**
     * -1 means no user_id extra was passed, in which case user details are not fetched.
     */
    private int userId = -1;
    /**
     * Filled with the button's on-screen x and y on each tap of the conversation button.
     */
    private int[] screenLocation = new int[2];

    private void initPresenter() {
        this.presenter = new WallPresenter(this,this.getBaseContext());
    }

    private void attachScrollListener(){
        // setOnScrollListener replaces any earlier listener, so calling this again swaps in a
        // fresh EndlessScrollListener rather than adding a second one; each requested page is
        // loaded with the flag false.
        postListView.setOnScrollListener(new EndlessScrollListener(layoutManager,this,false) {
            @Override
            public void onLoadMore(int page) {
                OtherUsersWallActivity.this.presenter.loadWall(page,false);
            }
        });
    }

    /**
     * This only ever shows the spinner; hiding it is left to showWallItems and showLoadError.
     */
    public void setLoadingVisible(Boolean shouldShowLoadingState) {
          if (shouldShowLoadingState) {
            this.progressView.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void setUsername(String loggedInUsername) {
        this.userNameView.setText(loggedInUsername);
    }

    @Override
    public void showWallItems(ArrayList<ProfilePost> posts) {
        // Both the pull-to-refresh indicator and the first-load spinner are cleared once the
        // adapter has the data and has been told to redraw.
        postAdapter.updateData(posts, OtherUsersWallActivity.this);
        postAdapter.notifyDataSetChanged();
        this.refreshLayout.setRefreshing(false);
        this.progressView.setVisibility(View.GONE);
    }

    @Override
    public void setFollowingCount(int followingCount) {
        // Guarded against a missing count view, in which case the number is simply not shown.
        if (this.followingCountView != null) {
            this.followingCountView.setText(getString(R.string.following,followingCount));
        }
    }

    @Override
    public void setFollowerCount(int followerCount) {
        if (this.followersCountView != null) {
            this.followersCountView.setText(getString(R.string.followers,followerCount));
        }
    }

    @Override
    public void setAvatarUrl(String avatarUrl) {
        // An empty URL falls back to letter avatars built from the username field.
        if (avatarUrl.length()>0) {
            // One set of options serves both targets: a placeholder colour while loading, and
            // centre cropping.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.color.avatarHolderDefaultColor)
                    .centerCrop();

            // Two requests are made because each Glide request fills one target; Glide.with(this)
            // ties them to this activity's lifecycle.
            RequestBuilder<Drawable> requestOptions = Glide.with(this)
                    .load(avatarUrl);
            requestOptions.apply(options);
            requestOptions.into(avatarView);

            RequestBuilder<Drawable> photoRequestOptions = Glide.with(this)
                    .load(avatarUrl);
            photoRequestOptions.apply(options);
            photoRequestOptions.into(headerImageView);
        }else {
            avatarView.setImageDrawable(AvatarUtils.createLetterAvatar(username));
            headerImageView.setImageDrawable(AvatarUtils.createLetterAvatar(username));
        }
    }

    @Override
    public void showPostCreated() {
        Toast.makeText(this,R.string.post_successfully_created,Toast.LENGTH_SHORT).show();
        // Clears the composer and hides the keyboard, then reloads from page 1 with the flag true
        // and a fresh scroll listener.
        messageInput.setText("");
        InputMethodManager inputMethodManager =(InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
        attachScrollListener();
        refreshLayout.setRefreshing(true);
        this.presenter.loadWall(1,true);
    }

    @Override
    public void onBackPressed() {
        // While the drawer is open, back closes it instead of leaving the screen.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer != null) {
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_users_wall);
        this.initPresenter();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }
        final CollapsingToolbarLayout collapsingToolbar =
                (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // wasCollapsed stops the title from being reset on every offset change; only the first
            // change after a full collapse clears it.
            boolean wasCollapsed = false;
            int totalScrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // The scroll range is read once on the first callback and cached; -1 marks it as
                // not yet read.
                if (totalScrollRange == -1) {
                    totalScrollRange = appBarLayout.getTotalScrollRange();
                }
                // The offset is 0 when fully expanded and minus the scroll range when fully
                // collapsed. Example: with a range of 300, an offset of -300 sums to 0 and the
                // title becomes Wall; a later offset of -120 clears it and resets the flag.
                if (totalScrollRange + i == 0) {
                    collapsingToolbar.setTitle("Wall");
                    wasCollapsed = true;
                } else if (wasCollapsed) {
                    collapsingToolbar.setTitle("");
                    wasCollapsed = false;
                }
            }
        });
        collapsingToolbar.setExpandedTitleColor(this.getResources().getColor(R.color.colorPrimary));


        App.getBaseApi();
        PrefsHelper.getInt("user_id", 0);
        PrefsHelper.getString("auth_token", "");

        Bundle extrasToLoad = this.getIntent().getExtras();
        if (extrasToLoad != null) {
            // The presenter gets the whole bundle first; the three keys below are copied for this
            // activity's own placeholders, adapter and conversation intent.
            this.presenter.loadArguments(extrasToLoad);
            if (extrasToLoad.containsKey("user_id")) {
                this.userId = extrasToLoad.getInt("user_id");
            }
            if (extrasToLoad.containsKey("username")) {
                this.username = extrasToLoad.getString("username");
            }
            if (extrasToLoad.containsKey("avatar_url")) {
                this.avatarUrl = extrasToLoad.getString("avatar_url");
            }
        }
        // Details are fetched only when user_id was present in the extras.
        if (this.userId != -1) {
            this.presenter.fetchUserDetails(this.userId);
        }
        userNameView = (TextView)findViewById(R.id.userNameContainer);
        followersCountView = (TextView)findViewById(R.id.followersCountContainer);
        followingCountView = (TextView)findViewById(R.id.followingCountContainer);
        createPostButton = (Button)findViewById(R.id.createPostButton);
        messageInput = (EditText)findViewById(R.id.createPostMessageContainer);
        avatarView = (CircleImageView)findViewById(R.id.createPostAvatarContainer);
        headerImageView = (ImageView)findViewById(R.id.wallHeaderProfileImageContainer);
        postListView = (RecyclerView)findViewById(R.id.wallPostList);
        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipeRefreshPostLayout);
        progressView = (CircularProgressView)findViewById(R.id.progressView);
        createConversationButton = (FloatingActionButton)findViewById(R.id.createConversationButton);
        noPostsContainer = (RelativeLayout)findViewById(R.id.noPostsTextViewContainer);
        // Runs after the views are bound, so any view callback it triggers finds them set.
        this.presenter.onResume();
        if (this.username!=null) {
            this.userNameView.setText(username);
        }

        // Placeholder avatar from the extras, following the same rules as setAvatarUrl; it is
        // drawn only when avatar_url was passed, and the presenter may redraw it later.
        if (avatarUrl!=null) {
            if (username==null){
             this.username = "John Doe";
            }
            if (avatarUrl.length() > 0) {
                RequestOptions options = new RequestOptions()
                        .placeholder(R.color.avatarHolderDefaultColor)
                        .centerCrop();

                RequestBuilder<Drawable> requestOptions = Glide.with(this)
                        .load(avatarUrl);
                requestOptions.apply(options);
                requestOptions.into(avatarView);

                RequestBuilder<Drawable> photoRequestOptions = Glide.with(this)
                        .load(avatarUrl);
                photoRequestOptions.apply(options);
                photoRequestOptions.into(headerImageView);
            } else {
                avatarView.setImageDrawable(AvatarUtils.createLetterAvatar(username));
                headerImageView.setImageDrawable(AvatarUtils.createLetterAvatar(username));
            }
        }
        if (followersCountView!=null) {
            followersCountView.setText(getString(R.string.followers,followersCount));
        }
        if (followingCountView!=null) {
            followingCountView.setText(getString(R.string.following, followingCount));
        }
        // The presenter receives the raw text, an empty string included; showPostCreated clears
        // the box afterwards.
        createPostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String postMessageContent = messageInput.getText().toString();
                OtherUsersWallActivity.this.presenter.createPost(postMessageContent);
            }
        });

        layoutManager = new LinearLayoutManager(this);
        postListView.setLayoutManager(layoutManager);

        // Starts over the empty posts list; userId is still -1 here if no user_id extra came in.
        postAdapter = new WallPostsAdapter(posts,this,false,userId);

        postListView.setAdapter(postAdapter);
        // The first page is requested before the scroll listener is installed, and the refresh
        // spinner is switched on below so it shows until showWallItems or showLoadError turns it
        // off.
        this.presenter.loadWall(1,false);
        attachScrollListener();
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        refreshLayout.setRefreshing(true);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload is delayed 2500 ms on the main thread, and the spinner is stopped
                // right after the reload is requested rather than when its result arrives.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        OtherUsersWallActivity.this.presenter.loadWall(1,true);
                        attachScrollListener();
                        refreshLayout.setRefreshing(false);
                    }
                }, 2500);
            }
        });
        createConversationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createConversationButton.getLocationOnScreen(screenLocation);

                Intent intent = new Intent(OtherUsersWallActivity.this, CreateConversationActivity.class);
                // The conversation is addressed with the wall owner's id and name, so -1 and a
                // null name are passed on when the extras lacked them.
                intent.putExtra("user_id",userId);
                intent.putExtra("username",username);
                OtherUsersWallActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow, enabled in onCreate, just closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showEmptyState() {
        // showEmptyState and showContent are exact opposites, swapping the post list and the
        // no-posts message.
        this.postListView.setVisibility(View.GONE);
        this.noPostsContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoadError() {
        // On error both spinners are cleared, but the list and any posts already shown are left as
        // they were.
        this.refreshLayout.setRefreshing(false);
        this.progressView.setVisibility(View.GONE);
    }

    @Override
    public void showContent() {
        this.postListView.setVisibility(View.VISIBLE);
        this.noPostsContainer.setVisibility(View.GONE);
    }
}
