package net.cyveto.model;

/**
 * A wall post's like state handed back from its detail screen: which post, at which row, and
 * whether it is now liked.
 */
public class PostPosition {
    private int profilePostId;
    private int position;
    private boolean liked;

    public PostPosition(int profilePostId, int position, boolean liked) {
        this.profilePostId = profilePostId;
        this.position = position;
        this.liked = liked;
    }

    public int getProfilePostId() {
        return profilePostId;
    }

    public int getPosition() {
        return position;
    }

    public boolean isLiked() {
        return liked;
    }
}
