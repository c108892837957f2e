/*
 * Holds one article being written as an immutable, serializable value. The Builder collects the
 * menu, the article id, the text and the image uri, and build copies them into final fields.
 * withText makes a new article from the current one instead of changing it.
 */
package com.naver.glink.android.sdk.ui.write;

import java.io.Serializable;

/**
 * 쓸 글: 새 글(articleId -1) 또는 고칠 글(menuId -1이면 그 글의 게시판 그대로).
 */
public class WritingArticle implements Serializable {

    /**
     * Fields left unset on the Builder stay null here; menuId and articleId are always given
     * through create.
     */
    public final int menuId;
    public final int articleId;
    public final String subject;
    public final String content;
    public final String imageUri;

    private WritingArticle(Builder builder) {
        menuId = builder.menuId;
        articleId = builder.articleId;
        subject = builder.subject;
        content = builder.content;
        imageUri = builder.imageUri;
    }

    public static Builder create(int menuId, int articleId) {
        return new Builder(menuId, articleId);
    }

    /**
     * The same article with the text the user typed.
     */
    WritingArticle withText(String subject, String content) {
        // Carries over menuId, articleId and imageUri and replaces only subject and content, so
        // the original object stays unchanged.
        return create(menuId, articleId).subject(subject).content(content).imageUri(imageUri).build();
    }

    public static class Builder {
        private final int menuId;
        private final int articleId;
        private String subject;
        private String content;
        private String imageUri;

        Builder(int menuId, int articleId) {
            this.menuId = menuId;
            this.articleId = articleId;
        }

        public Builder subject(String subject) {
            this.subject = subject;
            return this;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        /**
         * A content or file uri; empty means none.
         */
        public Builder imageUri(String imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        public WritingArticle build() {
            return new WritingArticle(this);
        }
    }
}
