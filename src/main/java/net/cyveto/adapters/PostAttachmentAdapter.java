/*
 * Shows a post's attachments as a row of thumbnails, loading each entry's label as an image URL
 * through Glide with a center crop. A tap on a thumbnail is routed by attachment type. Videos open
 * their view URL in WebBrowserActivity, and files with the extension "pdf" go to the system viewer
 * through ACTION_VIEW. Everything else opens MediaViewActivity with the author, like and message
 * data of the owning post. The click handler reads the adapter's list at tap time, so the list
 * must still hold the entry at that position.
 */
package net.cyveto.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;
import java.util.Objects;

import net.cyveto.Arabicrap.R;
import net.cyveto.activities.MediaViewActivity;
import net.cyveto.activities.WebBrowserActivity;
import net.cyveto.model.ForumPost;
import net.cyveto.model.PostEntry;

public class PostAttachmentAdapter extends RecyclerView.Adapter<PostAttachmentAdapter.ImageViewHolder> {
    /**
     * Held by reference, so entries added to the caller's list after construction still show once
     * the RecyclerView lays out.
     */
    private List<PostEntry> attachments;
    private final Context context;

    public PostAttachmentAdapter(List<PostEntry> attachments, Context context) {
        this.attachments = attachments;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return attachments.size();
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        // The entry's label is the string handed to Glide as the image source.
        String url = attachments.get(position).getLabel();

        // centerCrop fills the image view and cuts off whatever overflows it.
        RequestOptions reqOpt = new RequestOptions().centerCrop();
        RequestBuilder<Drawable> drawable = Glide.with(this.context).load(url);

        drawable.apply(reqOpt);
        drawable.into(holder.image);
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false keeps the parent's layout params while leaving it
        // to RecyclerView to add the view.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_list_item, parent, false);

        return new ImageViewHolder(view);
    }

    class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView image;

        public ImageViewHolder(View view) {
            super(view);

            this.image = view.findViewById(R.id.postListItemImageContainer);

            // Only the image is clickable, and the holder itself handles the tap.
            this.image.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            try {
                // getAdapterPosition returns -1 once the row has left the adapter. get(-1) then
                // throws IndexOutOfBoundsException, which the catch below logs, so the tap does
                // nothing.
                PostEntry entry = attachments.get(getAdapterPosition());
                ForumPost post = entry.getPost();

                if (entry.getAttachment().isVideo()) {
                    Intent mediaIntent = new Intent(context, WebBrowserActivity.class);

                    // Videos pass only the view URL under "link"; no post data goes along.
                    mediaIntent.putExtra("link", entry.getAttachment().getViewUrl());

                    context.startActivity(mediaIntent);

                } else {
                    // Objects.equals tolerates a null extension, which simply does not match. The
                    // test is case-sensitive, so only the lowercase "pdf" takes this branch.
                    if (Objects.equals(entry.getAttachment().getExtension(), "pdf")) {
                        Uri uri = Uri.parse(entry.getAttachment().getViewUrl());
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, "application/pdf");
                        // setFlags replaces any flags already on the intent rather than adding to
                        // them.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        context.startActivity(intent);

                    } else {

                        Intent mediaIntent = new Intent(context, MediaViewActivity.class);

                        // Passes the same label that was bound as the thumbnail, together with the
                        // post's author and like state, so the media screen can show the post
                        // around the image.
                        mediaIntent.putExtra("attachment_url", entry.getLabel());
                        mediaIntent.putExtra("username", post.getUsername());
                        mediaIntent.putExtra("date", post.getFormattedPostDate());
                        mediaIntent.putExtra("avatar", post.getAvatar());
                        mediaIntent.putExtra("like_count", post.getLikes());
                        mediaIntent.putExtra("user_id", post.getUserId());
                        mediaIntent.putExtra("post_id", post.getPostId());
                        mediaIntent.putExtra("is_liked", post.getLiked());
                        mediaIntent.putExtra("message", post.getMessage());
                        // The entry's index tells the media screen which attachment of the post
                        // was tapped.
                        mediaIntent.putExtra("attachment_index", entry.getIndex());

                        context.startActivity(mediaIntent);
                    }
                }

            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }
}
