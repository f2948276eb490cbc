package net.cyveto.ui.spans;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.text.style.ClickableSpan;

import net.cyveto.activities.OtherUsersWallActivity;

/**
 * A mention of another member in a post: a tap opens that member's wall.
 */
public class MentionSpan extends ClickableSpan {
    private final Context context;
    private final int mentionedUserId;
    private final int myUserId;

    public MentionSpan(Context context, int mentionedUserId, int myUserId) {
        this.context = context;
        this.mentionedUserId = mentionedUserId;
        this.myUserId = myUserId;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(context, OtherUsersWallActivity.class);
        intent.putExtra("user_id", mentionedUserId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
