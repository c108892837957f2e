/*
 * Read-only article that Gson fills from ArticlesResponse and ArticleResponse. There is no
 * constructor or setter, so the fields are set only by parsing, and outside code can only read
 * them. ArticleListAdapter binds these to rows, and ArticlesFragment uses getArticleId to open a
 * tapped row.
 */
package com.naver.glink.android.sdk.model;

/**
 * 게시글 목록의 글 하나. content는 수정할 글을 읽을 때만 온다.
 */
public class Article extends BaseModel {
    private int articleId;
    private int menuId;
    private String menuName;
    private String subject;
    private String content;
    private String writerNickname;
    private String writeDate;
    private int readCount;
    private int commentCount;
    private String thumbnailImage;
    private boolean movie;

    public int getArticleId() {
        return articleId;
    }

    public int getMenuId() {
        return menuId;
    }

    public String getMenuName() {
        return menuName;
    }

    /**
     * Search results mark the query with &lt;b&gt;.
     */
    public String getSubject() {
        return subject;
    }

    /**
     * Null for articles read from a list reply.
     */
    public String getContent() {
        return content;
    }

    public String getWriterNickname() {
        return writerNickname;
    }

    public String getWriteDate() {
        return writeDate;
    }

    public int getReadCount() {
        return readCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getThumbnailImage() {
        return thumbnailImage;
    }

    public boolean isMovie() {
        return movie;
    }
}
