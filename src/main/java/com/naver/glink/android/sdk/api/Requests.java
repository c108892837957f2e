/*
 * Factory methods that fix the method, path and response class of each cafe API call and attach
 * its parameters; callers run the returned Request with execute. Paths are relative to
 * cafes/{cafeId}. An id of -1 marks a new item: it drops the id from the path, and for menuId and
 * refCommentId it turns into null, which param leaves out.
 */
package com.naver.glink.android.sdk.api;

import com.naver.glink.android.sdk.GlinkSession;
import com.naver.glink.android.sdk.model.Comment;
import com.naver.glink.android.sdk.model.Menu;
import com.naver.glink.android.sdk.ui.TabsFragment;
import com.naver.glink.android.sdk.ui.write.WritingArticle;

/**
 * 카페 API 요청 목록.
 */
public class Requests {

    public static Request<Responses.CafeResponse> cafeRequest() {
        // The empty path addresses the cafe itself, whose reply carries the name, menus and
        // new-article flags.
        return new Request<>(Request.GET, "", Responses.CafeResponse.class);
    }

    /**
     * Notice and event tabs list their boards; the menu tab one menu; home every board.
     */
    public static Request<Responses.ArticlesResponse> articlesRequest(TabsFragment.Tab.Type type, int menuId, int page) {
        Request<Responses.ArticlesResponse> request = new Request<>(Request.GET, "/articles", Responses.ArticlesResponse.class)
                .param("page", page);
        switch (type) {
            case NOTICE:
            case EVENT:
                // The enum name is sent as text, e.g. "NOTICE"; menuId is not sent for these tabs.
                return request.param("menuType", type.name());
            case MENU:
                return request.param("menuId", menuId);
            default:
                // Any other type sends only the page parameter.
                return request;
        }
    }

    /**
     * A null menu searches the whole cafe.
     */
    public static Request<Responses.ArticlesResponse> searchRequest(Menu menu, String query, int page) {
        return new Request<>(Request.GET, "/articles", Responses.ArticlesResponse.class)
                .param("menuId", menu != null ? menu.getMenuId() : null)
                .param("query", query)
                .param("page", page);
    }

    public static Request<Responses.ArticlesResponse> myArticlesRequest(int page) {
        return new Request<>(Request.GET, "/articles", Responses.ArticlesResponse.class)
                .param("mine", true)
                .param("page", page);
    }

    public static Request<Responses.ProfileResponse> profileRequest() {
        return new Request<>(Request.GET, "/members/me", Responses.ProfileResponse.class);
    }

    /**
     * The article's page, for the web view.
     */
    public static Request<Response> articleRequest(int articleId, GlinkSession session) {
        // Same path as articleDataRequest without "/data"; the reply is read only as the common
        // Response.
        return new Request<>(Request.GET, "/articles/" + articleId, Response.class);
    }

    public static Request<Responses.ArticleResponse> articleDataRequest(int articleId) {
        // The "/data" path answers with the article itself in ArticleResponse.article.
        return new Request<>(Request.GET, "/articles/" + articleId + "/data", Responses.ArticleResponse.class);
    }

    /**
     * A new article, or the edit of article.articleId; image is base64 or null.
     */
    public static Request<Responses.WriteArticleResponse> writeArticleRequest(WritingArticle article, String image, String imageType) {
        // Example: articleId 42 posts to "/articles/42" as an edit, while -1 posts to "/articles"
        // as a new article; POST puts every parameter in the form body.
        return new Request<>(Request.POST, "/articles" + (article.articleId != -1 ? "/" + article.articleId : ""),
                Responses.WriteArticleResponse.class)
                .param("menuId", article.menuId != -1 ? article.menuId : null)
                .param("subject", article.subject)
                .param("content", article.content)
                .param("image", image)
                .param("imageType", imageType);
    }

    public static Request<Responses.ArticleLikesResponse> articleLikesRequest(int articleId) {
        // POST with no parameters; the reply type adds no fields to Response.
        return new Request<>(Request.POST, "/articles/" + articleId + "/likes", Responses.ArticleLikesResponse.class);
    }

    public static Request<Responses.SuccessResponse> deleteArticleRequest(int articleId) {
        // Deletion is a POST to a "/delete" path, not an HTTP DELETE.
        return new Request<>(Request.POST, "/articles/" + articleId + "/delete", Responses.SuccessResponse.class);
    }

    public static Request<Responses.CommentsResponse> commentsRequest(int articleId, int page) {
        return new Request<>(Request.GET, "/articles/" + articleId + "/comments", Responses.CommentsResponse.class)
                .param("page", page);
    }

    /**
     * A new comment or reply (id -1), or the edit of one.
     */
    public static Request<Responses.CommentSaveResponse> saveCommentRequest(Comment comment) {
        // Example: articleId 5 and id 9 post to "/articles/5/comments/9"; id -1 posts to
        // "/articles/5/comments".
        return new Request<>(Request.POST, "/articles/" + comment.articleId + "/comments" + (comment.id != -1 ? "/" + comment.id : ""),
                Responses.CommentSaveResponse.class)
                .param("content", comment.getContent())
                .param("refCommentId", comment.refCommentId != -1 ? comment.refCommentId : null)
                .param("targetMemberId", comment.targetMemberId);
    }

    public static Request<Responses.CommentDeleteResponse> deleteCommentRequest(Comment comment) {
        // Uses comment.id as it stands, so it takes a saved comment's id.
        return new Request<>(Request.POST, "/articles/" + comment.articleId + "/comments/" + comment.id + "/delete",
                Responses.CommentDeleteResponse.class);
    }
}
