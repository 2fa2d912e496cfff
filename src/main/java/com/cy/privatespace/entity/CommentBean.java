/*
 * Immutable holder of one comment: its three strings are set once by the constructor and only read
 * back through the getters, with the avatar kept as a URL string rather than an image.
 */
package com.cy.privatespace.entity;

/**
 * One user comment in the join dialog's list: avatar URL, nickname and text.
 */
public class CommentBean {
    private final String topIcon;
    private final String topName;
    private final String commentText;

    public CommentBean(String topIcon, String topName, String commentText) {
        this.topIcon = topIcon;
        this.topName = topName;
        this.commentText = commentText;
    }

    public String getTopIcon() {
        return topIcon;
    }

    public String getTopName() {
        return topName;
    }

    public String getCommentText() {
        return commentText;
    }
}
