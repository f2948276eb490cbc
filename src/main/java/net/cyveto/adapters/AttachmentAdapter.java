/*
 * Shows a list of image URIs as thumbnails in a RecyclerView. The adapter keeps the caller's list
 * by reference, so a caller that adds or removes URIs must also notify the adapter; each row loads
 * its image straight from its URI with setImageURI.
 */
package net.cyveto.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.cyveto.Arabicrap.R;

public class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.AttachmentViewHolder> {

    private ArrayList<Uri> attachments;

    public AttachmentAdapter(Context c, ArrayList<Uri> attachments) {
        this.attachments = attachments;
    }

    @Override
    public int getItemCount() {
        // Counts the shared list at call time, so changes show up once the adapter is notified.
        return attachments.size();
    }

    @Override
    public void onBindViewHolder(AttachmentViewHolder holder, int position) {

        holder.imageView.setImageURI(attachments.get(position));
    }

    @Override
    public AttachmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.attachment_list, null);

        return new AttachmentViewHolder(view);
    }

    public class AttachmentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView imageView;

        private AttachmentViewHolder(View itemView) {

            super(itemView);

            itemView.setOnClickListener(this);

            imageView = (ImageView) itemView.findViewById(R.id.attachmentImageView);
        }

        @Override
        public void onClick(View v) {
        }
    }

}
