/*
 * Comment being written or edited; it travels in a fragment argument, which is why it implements
 * Serializable. The ids are fixed at creation and only content changes, set from the input box
 * just before saving.
 */
package com.naver.glink.android.sdk.model;

import java.io.Serializable;

/**
 * 댓글. id -1은 새 댓글; refCommentId가 있으면 그 댓글에 다는 답글.
 */
public class Comment extends BaseModel implements Serializable {
    public final int id;
    public final int articleId;
    public final int refCommentId;
    public final String targetMemberId;
    private String content;

    private Comment(int id, int articleId, int refCommentId, String targetMemberId) {
        this.id = id;
        this.articleId = articleId;
        this.refCommentId = refCommentId;
        this.targetMemberId = targetMemberId;
    }

    /**
     * Top-level form: refCommentId -1 and no target, so saveCommentRequest sends neither.
     */
    public static Comment newComment(int commentId, int articleId) {
        return new Comment(commentId, articleId, -1, null);
    }

    /**
     * Reply form: pass the parent comment's id and the member being answered.
     */
    public static Comment newComment(int commentId, int articleId, int refCommentId, String targetMemberId) {
        return new Comment(commentId, articleId, refCommentId, targetMemberId);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
