/*
 * Runs the main drawer screen: it shows one fragment at a time in content_frame and also acts as
 * the ProfileView that ProfilePresenter fills with the user's counts, name and avatars. onCreate
 * needs a fixed order. The presenter is created first, then the toolbar and drawer views are
 * cached, a deep link is handled, the header views are bound, and the navigation menu is built
 * from a raw JSON resource and its first item is selected to open the first screen. showFragment
 * and commitFragment share currentFragment and wallTitle, and the app bar listener reads
 * wallTitle. The user counts as signed in whenever the stored auth_token preference is non-empty.
 */
package net.cyveto.activities;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import net.cyveto.App;
import net.cyveto.Arabicrap.R;
import net.cyveto.core.login.LoginActivity;
import net.cyveto.core.postlist.PostListActivity;
import net.cyveto.fragments.ConversationListFragment;
import net.cyveto.fragments.ForumListFragment;
import net.cyveto.fragments.NotificationFragment;
import net.cyveto.fragments.RecentTabsFragment;
import net.cyveto.fragments.WallFragment;
import net.cyveto.fragments.WebBrowserFragment;
import net.cyveto.model.PostPosition;
import net.cyveto.model.ThreadSummary;
import net.cyveto.profile.ProfilePresenter;
import net.cyveto.profile.ProfileView;
import net.cyveto.utils.AvatarUtils;
import net.cyveto.utils.KeyboardPaddingHelper;
import net.cyveto.utils.NavItem;
import net.cyveto.utils.NavMenuParser;
import net.cyveto.utils.PrefsHelper;

/**
 * Acts as three listeners: drawer menu selections, ProfilePresenter's view callbacks, and clicks
 * on the floating create-conversation button.
 */
public class WallActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, ProfileView, View.OnClickListener {

    /**
     * Digits taken from a deep-link URI; sent as thread_id or as node_id depending on which word
     * the URI contains.
     */
    private int threadId;
    private TextView navbarMessagesCountView, navbarLikesCountView, userNameView, followersCountView, followingCountView, navbarUserNameView;
    private ImageView wallHeaderProfileImageView;
    private CircularProgressView progressView;
    private CircleImageView navbarProfileImageView;
    private FloatingActionButton createConversationButton;
    private View navHeaderView;
    private CollapsingToolbarLayout collapsingToolbar;
    private NavigationView navigationView;
    private ProfilePresenter presenter;
    /**
     * Assigned only when request code 5 returns, from whatever fragment is then in content_frame.
     */
    private WallFragment profileFragment;
    /**
     * Shown in the collapsing toolbar only while the app bar is fully collapsed; set by
     * showFragment and setWallTitle.
     */
    private String wallTitle;
    /**
     * The fragment that commitFragment will place; null until the first showFragment call.
     */
    private android.app.Fragment currentFragment = null;
    /**
     * Receives the button's on-screen x and y when it is tapped.
     */
    private int[] fabLocation = new int[2];
    /**
     * Parsed drawer entries; an entry's index in items is also the id of its menu item, which
     * onNavigationItemSelected uses for lookup.
     */
    private NavMenuParser menuModel;
    private AppBarLayout appBar;

    /**
     * Only records state and adjusts the app bar and button; nothing changes on screen until
     * commitFragment runs.
     */
    private void showFragment(android.app.Fragment fragment, String title, boolean appBarExpanded, boolean showFab) {

        currentFragment = fragment;
        wallTitle = title;
        appBar.setExpanded(appBarExpanded);
        setFabVisible(showFab);

    }

    private void openWebPage(String url, String title) {

        Bundle args = new Bundle();
        args.putString("link", url);
        args.putString("title", title);
        Fragment webFragment = new WebBrowserFragment();
        webFragment.setArguments(args);

        showFragment(webFragment, title, false, false);
        // The padding helper is built with the parent layout only on the web page path, and the
        // instance is not kept.
        new KeyboardPaddingHelper(this, findViewById(R.id.parent_content_linear_layout));

        commitFragment();

    }

    private void setFabVisible(Boolean visible) {

        createConversationButton.setVisibility(visible ? View.VISIBLE : View.GONE);

    }

    /**
     * INVISIBLE rather than GONE, so the link's space stays in the layout when branding is off.
     */
    private void hideWebsiteIfNotBranded() {

        Boolean enableBranding = getResources().getBoolean(R.bool.enable_branding);

        if (!enableBranding) {

            TextView websiteLinkView = (TextView) findViewById(R.id.websiteTextView);
            websiteLinkView.setVisibility(View.INVISIBLE);

        }

    }

    /**
     * Copies the raw menu resource as UTF-8 in chunks of 1024 chars. After a read error it returns
     * whatever was copied so far, which may be an empty string, and that goes to NavMenuParser
     * unchanged.
     */
    private String readMenuResource() {

        InputStream inputStream = getResources().openRawResource(R.raw.menu);
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];

        try {

            Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            int n;

            while ((n = reader.read(buffer)) != -1) {

                writer.write(buffer, 0, n);

            }

        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();

        } catch (IOException e) {

            e.printStackTrace();

        } finally {

            // Closing the underlying stream in finally releases the resource on both the success
            // path and the error path.
            try {

                inputStream.close();

            } catch (IOException e) {

                e.printStackTrace();

            }

        }

        return writer.toString();

    }

    /**
     * The two checks are independent. A URI containing both "threads" and "forums" starts both
     * activities, the post list first, each with the same threadId. This activity still goes on to
     * build its own screen underneath.
     */
    private void handleIntentData() {

        Uri data = getIntent().getData();
        if (data != null && data.isHierarchical()) {

            String uri = this.getIntent().getDataString();
            // presenter must already exist here, which is why initPresenter runs before this in
            // onCreate.
            threadId = presenter.parseDigits(uri);
            if (uri.contains("threads")) openPostList();
            if (uri.contains("forums")) openThreadList();

        }

    }

    private void initPresenter() {

        presenter = new ProfilePresenter(this, getBaseContext());

    }

    /**
     * Besides the drawer, this caches the button, collapsing toolbar and app bar. showFragment and
     * onCreate use these without null checks, so this must run before them.
     */
    private void setupToolbarAndDrawer() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this,
                drawer,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);

        if (drawer != null) {
            drawer.addDrawerListener(toggle);

        }
        // Called whether or not the drawer was found, so the toolbar's drawer icon is synced
        // either way.
        toggle.syncState();
        navigationView = (NavigationView) findViewById(R.id.nav_view);

        if (navigationView != null) {
            navigationView.setNavigationItemSelectedListener(this);

        }

        createConversationButton = (FloatingActionButton) findViewById(R.id.createConversationButton);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        appBar = (AppBarLayout) findViewById(R.id.appbar);

    }

    /**
     * Clears the six stored account keys before telling the presenter. It then restarts either
     * this activity (when guest access is enabled) or the login screen, passes the first_screen
     * string as "activity", clears the task above it, and finishes.
     */
    private void logout() {

        PrefsHelper.remove("user_id");
        PrefsHelper.remove("username");
        PrefsHelper.remove("password");
        PrefsHelper.remove("email");
        PrefsHelper.remove("auth_token");
        PrefsHelper.remove("hash");
        presenter.logout();
        Intent intent;
        Boolean enableGuestAccess = getResources().getBoolean(R.bool.enable_guest_access);
        if (enableGuestAccess) intent = new Intent(App.getContext(), WallActivity.class);
        else intent = new Intent(WallActivity.this, LoginActivity.class);
        intent.putExtra("activity", getString(R.string.first_screen));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();

    }

    /**
     * Only the messages screen shows the button. Guests get the login prompt and are sent to the
     * forum list instead.
     */
    private void openMessages() {

        if (PrefsHelper.getString("auth_token", "").length() != 0) {

            showFragment(new ConversationListFragment(), getString(R.string.messages), false, true);
            commitFragment();

        } else {

            showLoginPrompt();
            openWall();

        }

    }

    /**
     * Used as the fallback screen for guests and as the FORUM menu action; keeps the app bar
     * expanded.
     */
    private void openWall() {

        showFragment(new ForumListFragment(), getString(R.string.wall), true, false);
        commitFragment();

    }

    /**
     * Replaces whatever is in content_frame and adds the change to the back stack, so back returns
     * to the previous screen. The first screen is not added, so back from it leaves the activity.
     * currentFragment must be set through showFragment first.
     */
    private void commitFragment() {

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, currentFragment);
        if (getFragmentManager().findFragmentById(R.id.content_frame) != null) {
            transaction.addToBackStack(null);
        }
        transaction.commit();

    }

    /**
     * Same auth_token gate as openMessages, but the button stays hidden.
     */
    private void openNotifications() {

        if (PrefsHelper.getString("auth_token", "").length() != 0) {

            showFragment(new NotificationFragment(), getString(R.string.notifications), false, false);
            commitFragment();

        } else {

            showLoginPrompt();
            openWall();

        }

    }

    private void openRecent() {

        showFragment(new RecentTabsFragment(), getString(R.string.recent), false, false);
        commitFragment();

    }

    /**
     * Header views are bound only if the drawer header exists; the setters later check their
     * targets for null. showProfile is called after the views are bound so its callbacks have
     * somewhere to write.
     */
    private void bindViews() {

        if (navHeaderView != null) {

            navbarUserNameView = (TextView) navHeaderView.findViewById(R.id.navbarUserNameContainer);
            navbarProfileImageView = (CircleImageView) navHeaderView.findViewById(R.id.navbarProfileImageContainer);
            navbarMessagesCountView = (TextView) navHeaderView.findViewById(R.id.navbarMessagesCountContainer);
            navbarLikesCountView = (TextView) navHeaderView.findViewById(R.id.navbarLikesCountContainer);

        }

        userNameView = (TextView) findViewById(R.id.userNameContainer);
        followersCountView = (TextView) findViewById(R.id.followersCountContainer);
        followingCountView = (TextView) findViewById(R.id.followingCountContainer);
        wallHeaderProfileImageView = (ImageView) findViewById(R.id.wallHeaderProfileImageContainer);
        progressView = (CircularProgressView) findViewById(R.id.progressView);

        presenter.showProfile();

        if (navbarUserNameView != null) {

            // Shows the stored "username" preference, which getUsername returns.
            navbarUserNameView.setText(getUsername());

        }

    }

    /**
     * Thread and forum titles are sent empty. Any exception while starting is logged and
     * swallowed.
     */
    private void openPostList() {

        Intent intent = new Intent(App.getContext(), PostListActivity.class);

        try {

            intent.putExtra("thread_id", threadId);
            intent.putExtra("thread_title", "");
            intent.putExtra("forum_title", "");
            this.startActivity(intent);

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /**
     * Unlike openPostList there is no try block, so a failure to start propagates.
     */
    private void openThreadList() {

        Intent intent = new Intent(App.getContext(), ThreadListActivity.class);
        intent.putExtra("node_id", threadId);
        intent.putExtra("title", "");
        this.startActivity(intent);

    }

    /**
     * These getters let the presenter read cached profile values from preferences; each count
     * falls back to 0 when nothing is stored.
     */
    @Override
    public int getFollowerCount() {

        return PrefsHelper.getInt("followerCount", 0);

    }

    @Override
    public int getLikeCount() {

        return PrefsHelper.getInt("likeCount", 0);

    }

    @Override
    public String getAvatarUrl() {

        return PrefsHelper.getString("avatar", "");

    }

    @Override
    public int getFollowingCount() {

        return PrefsHelper.getInt("followingCount", 0);

    }

    @Override
    public void setLikeCount(int likesCount) {

        if (navbarMessagesCountView != null)
            navbarLikesCountView.setText(String.valueOf(likesCount));

    }

    /**
     * Public counterpart of the expand step in showFragment; it changes neither fragment nor
     * title.
     */
    public void setAppBarExpanded(Boolean expanded) {

        appBar.setExpanded(expanded);

    }

    @Override
    public void setUsername(String username) {

        if (userNameView != null) {

            userNameView.setText(username);

        }

    }

    /**
     * The clicked item's id is used as an index into menuModel.items, which holds because
     * populateMenu gives item i the id i. Every branch closes the drawer and returns true, except
     * LOGOUT, which returns early and leaves the drawer open behind its dialog.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        switch (menuModel.items.get(item.getItemId()).type) {

            case LINK:
                openWebPage(menuModel.items.get(item.getItemId()).link, menuModel.items.get(item.getItemId()).title);
                break;

            case PROFILE:

                if (PrefsHelper.getString("auth_token", "").length() != 0) {

                    // Signed-in users get WallFragment with the app bar expanded; the break sits
                    // inside the if so only guests fall through.
                    showFragment(new WallFragment(), getString(R.string.wall), true, false);
                    commitFragment();
                    break;

                } else {

                    showLoginPrompt();

                }

                // Guests get the login prompt and fall through to the forum list.
            case FORUM:

                openWall();
                break;

            case INBOX:

                openMessages();
                break;

            case RECENT:

                openRecent();
                break;

            case NOTIFICATIONS:

                openNotifications();
                break;

            case LOGOUT:

                // Confirming runs logout; cancelling only dismisses the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
                builder.setMessage(getString(R.string.logout_dialog_message));
                builder.setPositiveButton(getString(R.string.logout_dialog_positive_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                    }
                });

                builder.setNegativeButton(getString(R.string.logout_dialog_negative_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.setIcon(R.drawable.ic_error_outline_black_24dp);
                dialog.show();

                return true;

            // Unlike the snackbar's login action, this finishes the activity, so back from login
            // does not return here.
            case LOGIN:

                final Intent intent = new Intent(getBaseContext(), LoginActivity.class);
                startActivity(intent);
                finish();
                break;

            default:
                break;

        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        if (drawer != null) {

            drawer.closeDrawer(GravityCompat.START);

        }

        return true;

    }

    @Override
    public void setFollowingCount(int followingCount) {

        // Formats the count into the "following" string resource.
        if (followersCountView != null)
            followingCountView.setText(getString(R.string.following, followingCount));

    }

    /**
     * Public switch for the progress spinner.
     */
    public void setProgressVisible(Boolean visible) {

        progressView.setVisibility(visible ? View.VISIBLE : View.GONE);

    }

    /**
     * A non-empty value is loaded with Glide into the wall header. When it is empty, a default
     * avatar built from getUsername is used instead. If both are empty the image is left as it
     * was.
     */
    @Override
    public void setHeaderAvatarUrl(String url) {

        if (url.length() > 0) {

            // The placeholder colour fills the view until Glide finishes loading.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.color.avatarHolderDefaultColor)
                    .centerCrop();

            RequestBuilder<Drawable> request = Glide.with(WallActivity.this)
                    .load(url);

            request.apply(options);
            request.into(wallHeaderProfileImageView);

        } else if (getUsername().length() > 0) {

            wallHeaderProfileImageView.setImageDrawable(AvatarUtils.createLetterAvatar(getUsername()));

        }

    }

    @Override
    public void setFollowerCount(int followerCount) {

        // Formats the count into the "followers" string resource.
        if (followersCountView != null)
            followersCountView.setText(getString(R.string.followers, followerCount));

    }

    @Override
    public int getMessageCount() {

        return PrefsHelper.getInt("messageCount", 0);

    }

    @Override
    public String getUsername() {

        return PrefsHelper.getString("username", "");

    }

    /**
     * The login screen is started without finishing this activity, so back returns here.
     */
    public void showLoginPrompt() {

        Snackbar
                .make(findViewById(android.R.id.content), R.string.please_login_to_access_this, Snackbar.LENGTH_LONG)
                .setAction(R.string.login, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        final Intent intent = new Intent(getBaseContext(), LoginActivity.class);
                        WallActivity.this.startActivity(intent);

                    }
                })
                .setActionTextColor(getResources().getColor(android.R.color.holo_red_light))
                .show();

    }

    /**
     * Shows the raw count as text in the drawer header.
     */
    @Override
    public void setMessageCount(int messageCount) {

        if (navbarMessagesCountView != null) navbarMessagesCountView.setText(String.valueOf(messageCount));

    }

    /**
     * Unlike setHeaderAvatarUrl, there is no empty check. Any URL is passed straight to Glide,
     * with the same placeholder and crop as the header.
     */
    @Override
    public void setNavbarAvatarUrl(String url) {

        RequestOptions options = new RequestOptions()
                .placeholder(R.color.avatarHolderDefaultColor)
                .centerCrop();

        RequestBuilder<Drawable> request = Glide.with(WallActivity.this)
                .load(url);

        request.apply(options);
        request.into(navbarProfileImageView);

    }

    /**
     * Rebuilds the drawer from menuModel.items plus one LOGIN or LOGOUT entry chosen by
     * auth_token. Guests have the header hidden; signed-in users get an FCM token registration.
     * Example: four parsed entries and a signed-in user give menu ids 0 to 3 plus LOGOUT at id 4.
     */
    public void populateMenu() {

        Menu menu = navigationView.getMenu();
        menu.clear();

        if (PrefsHelper.getString("auth_token", "").length() == 0) {

            navigationView.getHeaderView(0).setVisibility(View.GONE);
            menuModel.items.add(new NavItem(NavMenuParser.NavItemType.LOGIN, getString(R.string.login), ""));

        } else {

            menuModel.items.add(new NavItem(NavMenuParser.NavItemType.LOGOUT, getString(R.string.logout), ""));
            presenter.registerFcmToken();

        }

        int i = 0;
        for (NavItem item : menuModel.items) {

            menu.add(0, i, 0, item.title);
            i++;

        }

        // Selecting item 0 runs its action directly, which opens the first screen. Because
        // content_frame is still empty, commitFragment does not put it on the back stack.
        menu.getItem(0).setChecked(true);
        onNavigationItemSelected(navigationView.getMenu().getItem(0));

    }

    /**
     * position is the menu index, which equals the entry's index in menuModel.items.
     */
    public void checkMenuItem(int position) {

        navigationView.getMenu().getItem(position).setChecked(true);

    }

    /**
     * Request 3 comes from the create-conversation button. The returned extras become a
     * ThreadSummary that is handed to the fragment in content_frame, cast to
     * ConversationListFragment, so the messages screen must be the one showing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 3 && resultCode == RESULT_OK) {

            Bundle conversation = data.getExtras();

            if (conversation != null) {
                ThreadSummary threadSummary = presenter.readProfileArgs(conversation);
                ConversationListFragment fragment = (ConversationListFragment) getFragmentManager().findFragmentById(R.id.content_frame);
                fragment.openConversation(threadSummary);

            }

        }

        // For request 5 the extras become a PostPosition, and the WallFragment in content_frame
        // updates that post's like state through its adapter.
        if (requestCode == 5 && resultCode == RESULT_OK) {

            Bundle extras = data.getExtras();

            if (extras != null) {

                PostPosition postPosition = presenter.readPostArgs(extras);
                profileFragment = (WallFragment) getFragmentManager().findFragmentById(R.id.content_frame);
                profileFragment.getAdapter().onPostLikeChanged(postPosition);

            }

        }

    }

    /**
     * An open drawer is closed first; otherwise the default back either pops the fragment back
     * stack or leaves the activity.
     */
    @Override
    public void onBackPressed() {

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        if (drawer != null) {

            if (drawer.isDrawerOpen(GravityCompat.START)) {

                drawer.closeDrawer(GravityCompat.START);

            } else {

                super.onBackPressed();

            }

        }

    }

    /**
     * Records where the button sits on screen, then starts conversation creation with request code
     * 3, which onActivityResult handles.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.createConversationButton) {

            createConversationButton.getLocationOnScreen(fabLocation);
            final Intent intent = new Intent(App.getContext(), CreateConversationActivity.class);
            startActivityForResult(intent, 3);

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wall);
        // The presenter is created first because handleIntentData and bindViews both call it.
        initPresenter();
        setupToolbarAndDrawer();
        hideWebsiteIfNotBranded();
        handleIntentData();
        // Shows wallTitle only when fully collapsed. The scroll range is read once, on the first
        // callback. Example: with a range of 300, an offset of -300 sums to 0 and sets the title;
        // a later offset of -200 clears it once, and wasCollapsed stops further redundant clears.
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            boolean wasCollapsed = false;
            int totalScrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                if (totalScrollRange == -1) {

                    totalScrollRange = appBarLayout.getTotalScrollRange();

                }

                if (totalScrollRange + verticalOffset == 0) {

                    collapsingToolbar.setTitle(wallTitle);
                    wasCollapsed = true;

                } else if (wasCollapsed) {

                    collapsingToolbar.setTitle("");
                    wasCollapsed = false;

                }

            }

        });

        collapsingToolbar.setExpandedTitleColor(getResources().getColor(R.color.colorPrimary));

        if (navigationView != null) {

            // Fetched before bindViews, which looks up the drawer header views through it.
            navHeaderView = navigationView.getHeaderView(0);

        }
        bindViews();
        createConversationButton.setOnClickListener(this);
        // The menu is parsed only after the views are bound, using the stored username and hash.
        // populateMenu then opens the first screen.
        String json = readMenuResource();
        menuModel = new NavMenuParser(json, getApplicationContext(), PrefsHelper.getString("username", ""), PrefsHelper.getString("hash", ""));
        populateMenu();

    }

    /**
     * Opens the cyveto_link string in whatever app handles ACTION_VIEW for that URI.
     */
    public void openCyveToWebsite(View view) {

        String url = getString(R.string.cyveto_link);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);

    }

    /**
     * Only the offset listener shows the title, so a new title appears the next time the app bar
     * fully collapses.
     */
    public void setWallTitle(String title) {
        wallTitle = title;
    }

}
