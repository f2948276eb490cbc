/*
 * Shows one attachment image full screen with its poster's avatar, name, date and like controls,
 * and lets the user save the image from a long-press menu. onCreate reads the launch extras, hands
 * them to AttachmentPresenter, builds the attachment request URL from stored credentials, binds
 * the views and then asks the presenter to show the attachment. The presenter reports back through
 * the AttachmentView methods, which write straight into the bound views. Glide loads the main
 * image and the avatar, and a progress spinner covers the image until the first drawable arrives.
 * Liking updates the count and label on screen before the presenter is told.
 */
package net.cyveto.activities;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;

import de.hdodenhof.circleimageview.CircleImageView;

import net.cyveto.App;
import net.cyveto.Arabicrap.R;
import net.cyveto.attachment.AttachmentPresenter;
import net.cyveto.attachment.AttachmentView;
import net.cyveto.utils.AvatarUtils;
import net.cyveto.utils.BitmapSaver;
import net.cyveto.utils.PrefsHelper;

public class MediaViewActivity extends AppCompatActivity implements AttachmentView {
    /**
     * Created in initPresenter before any extras are read, so onCreate can pass the bundle to it.
     */
    private AttachmentPresenter presenter;
    private ImageView mediaImageView;
    private CircleImageView avatarView;
    private TextView usernameView;
    private TextView dateView;
    private ImageView backButton;
    private TextView likeCountView;
    private TextView likeButton;
    private String attachmentUrl;
    private String username;
    private String avatarUrl = "";
    private CircularProgressView progressView;
    /**
     * Last bitmap fetched for the Download Image action; it is kept only to be handed to
     * BitmapSaver.
     */
    private Bitmap downloadedBitmap;
    /**
     * Attachment id taken from the extra of the same name, 0 when absent; it fills the
     * attachment_id query parameter.
     */
    private int attachmentIndex;
    private String authToken;
    private int userId;

    private void initPresenter() {
        this.presenter = new AttachmentPresenter(this, this.getBaseContext());
    }

    @Override
    public void hideLikeCount() {
        likeCountView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setLikeCount(int likeCount) {
        likeCountView.setText(getString(R.string.post_likes_count,likeCount));
    }

    @Override
    public void setUsername(String username) {
        usernameView.setText(username);
    }

    @Override
    public String getBaseUrl() {
        return getString(R.string.base_url);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Matches the single item added in onCreateContextMenu by its title; anything else returns
        // false and is left to other handlers.
        if (item.getTitle()=="Download Image"){
            // Glide is bound to the application context rather than this activity, so the download
            // request is not tied to this screen's lifecycle.
            RequestBuilder<Bitmap> requestOptions = Glide.with(App.getContext())
                    .asBitmap();
                requestOptions.load(attachmentUrl);
                requestOptions.into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                        MediaViewActivity.this.downloadedBitmap = bitmap;
                        BitmapSaver.saveBitmap(MediaViewActivity.this.downloadedBitmap);
                    }
                });
            return true;
        }else {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        String baseUrl = getString(R.string.base_url);
        // requestWindowFeature must run before setContentView, otherwise Android throws; together
        // with the fullscreen flag it hides the title bar and the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_media_view);
        initPresenter();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Bundle extrasToLoad = this.getIntent().getExtras();
        if (extrasToLoad != null) {
            // The presenter receives the whole bundle before any single key is read here.
            this.presenter.loadArguments(extrasToLoad);
            if (extrasToLoad.containsKey("attachment_url")) {
                attachmentUrl = extrasToLoad.getString("attachment_url");
            }
            if (extrasToLoad.containsKey("username")) {
                username = extrasToLoad.getString("username");
            }
            if (extrasToLoad.containsKey("date")) {
                String date = extrasToLoad.getString("date");
            }
            if (extrasToLoad.containsKey("avatar")) {
                avatarUrl = extrasToLoad.getString("avatar");
            }   if (extrasToLoad.containsKey("like_count")) {
                int likeCount = extrasToLoad.getInt("like_count");
            }    if (extrasToLoad.containsKey("user_id")) {
                int userId = extrasToLoad.getInt("user_id");
            }    if (extrasToLoad.containsKey("post_id")) {
                int postId = extrasToLoad.getInt("post_id");
            }    if (extrasToLoad.containsKey("is_liked")) {
                Boolean isLiked = extrasToLoad.getBoolean("is_liked");
            }
            if (extrasToLoad.containsKey("message")) {
                String messageContent = extrasToLoad.getString("message");
            }
            if (extrasToLoad.containsKey("attachment_index")) {
                attachmentIndex = extrasToLoad.getInt("attachment_index");
            }
        }
        App.getBaseApi();
        // The stored token and user id default to "" and 0 when nothing was saved; both are placed
        // in the query string below.
        authToken = PrefsHelper.getString("auth_token", "");
        userId = PrefsHelper.getInt("user_id", 0);
        // Example: with attachmentIndex 7 and userId 12 the query ends in
        // attachment_id=7&visitor_id=12&token= plus the stored token; api.php is appended directly
        // to base_url, so that string must end with a path separator.
        attachmentUrl = baseUrl + "api.php?action=attachment-view&attachment_id="+attachmentIndex+"&visitor_id=" + userId + "&token="+authToken;
        mediaImageView = (ImageView) findViewById(R.id.mediaViewImageContainer);
        avatarView = (CircleImageView) findViewById(R.id.mediaViewAvatarContainer);
        usernameView = (TextView) findViewById(R.id.mediaViewUsernameContainer);
        dateView = (TextView) findViewById(R.id.mediaViewDateContainer);
        backButton = (ImageView) findViewById(R.id.backButton);
        likeCountView = (TextView) findViewById(R.id.mediaViewLikeCountContainer);
        likeButton = (TextView) findViewById(R.id.mediaViewLikeButton);
        progressView = findViewById(R.id.mediaImageProgressView);
        // The AttachmentView setters write into the views bound above, so the presenter is asked
        // to show the attachment only after binding.
        presenter.showAttachment();

        // The image is hidden and the spinner shown before the request starts; the listener swaps
        // them back once a drawable is ready.
        mediaImageView.setVisibility(View.INVISIBLE);
        progressView.setVisibility(View.VISIBLE);
        com.bumptech.glide.request.target.DrawableImageViewTarget target = new com.bumptech.glide.request.target.DrawableImageViewTarget(mediaImageView);
        RequestBuilder<Drawable> requestOptions = Glide.with(App.getContext())
                .load(attachmentUrl)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        progressView.setVisibility(View.GONE);
                        mediaImageView.setVisibility(View.VISIBLE);
                        // Returning false lets Glide go on to place the drawable into the target
                        // itself.
                        return false;
                    }
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                        // Returning false leaves failure handling to Glide; the spinner is not
                        // hidden here, so it stays visible after a failed load.
                        return false;
                    }
                });
            requestOptions.into(target);


        // avatarUrl starts as "" and stays so unless the avatar extra is given; in that case a
        // letter avatar is drawn from the username instead.
        if (avatarUrl.length()>0){
            Glide.with(App.getContext())
                    .load(avatarUrl)
                    .into(avatarView);
        }else {
            avatarView.setImageDrawable(AvatarUtils.createLetterAvatar(username));
        }

        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The like count is recovered from the displayed text: the part before the first
                // space must parse as an integer, or parseInt throws.
                String stringLikeCountText = likeCountView.getText().toString();
                String[] stringLikeCountArray = stringLikeCountText.split(" ");
                int likeCount = Integer.parseInt(stringLikeCountArray[0]);
                // The button label decides the direction. Example: text starting "3 " with the
                // like label becomes 4 and the label turns to unlike; with the unlike label it
                // becomes 2, and from 1 it drops to 0 and the count view is hidden.
                if (likeButton.getText().toString().equals(getString(R.string.like))) {
                    likeCountView.setText(getString(R.string.post_likes_count, likeCount + 1));
                    likeButton.setText(getString(R.string.unlike));
                    likeCountView.setVisibility(View.VISIBLE);
                } else {
                    likeButton.setText(getString(R.string.like));
                    // The decrement happens before the zero test, so the visibility check and the
                    // new text both use the reduced count.
                    if (--likeCount == 0) {
                        likeCountView.setVisibility(View.INVISIBLE);
                    }
                    likeCountView.setText(getString(R.string.post_likes_count, likeCount));
                }
                // The presenter is called after the local update, so the screen changes without
                // waiting for the request.
                presenter.likePost();
            }
        });
        registerForContextMenu(mediaImageView);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaViewActivity.this.finish();
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The item id is the long-pressed view's id, and the title is the literal matched in
        // onContextItemSelected, so the two strings must stay equal.
        menu.add(Menu.NONE, v.getId(), 0, "Download Image");
    }

    @Override
    public void showUnlikedState() {
        likeButton.setText(getString(R.string.like));
    }

    @Override
    public void showLikeCount() {
        likeCountView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setDate(String date) {
        dateView.setText(date);
    }

    @Override
    public void showLikedState() {
        likeButton.setText(getString(R.string.unlike));
    }
}
