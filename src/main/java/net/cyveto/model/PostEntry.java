/*
 * Pairs a post with a label, an index and one attachment. All four values are fixed at
 * construction, since the class has no setters.
 */
package net.cyveto.model;

public class PostEntry {
    private ForumPost post;
    private String label;
    private int index;
    private Attachment attachment;

    public PostEntry(ForumPost post, String label, int index, Attachment attachment) {
        this.post = post;
        this.label = label;
        this.index = index;
        this.attachment = attachment;
    }

    public int getIndex() {
        return index;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public ForumPost getPost() {
        return post;
    }

    public String getLabel() {
        return label;
    }
}
