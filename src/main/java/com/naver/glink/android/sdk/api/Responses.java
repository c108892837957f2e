/*
 * Gson targets for each call made by Requests. Each extends Response, so success, returnValue and
 * error are always there, and the types with no fields of their own are read only through those.
 */
package com.naver.glink.android.sdk.api;

import com.naver.glink.android.sdk.model.Article;
import com.naver.glink.android.sdk.model.Menu;

import java.util.List;

/**
 * 요청별 응답 타입.
 */
public class Responses {

    public static class CafeResponse extends Response {
        public int cafeId;
        public String cafeName;
        public List<Menu> menus;
        public boolean hasNewNoticeArticle;
        public boolean hasNewEventArticle;
    }

    public static class ArticlesResponse extends Response {
        public List<Article> articles;
        public String menuName;
        /**
         * ArticlesFragment loads the next page on scrolling to the end only while this is true.
         */
        public boolean hasNext;
    }

    public static class ArticleResponse extends Response {
        public Article article;
    }

    public static class WriteArticleResponse extends Response {
        /**
         * Call only on a successful reply: it expects returnValue to be a JSON object holding an
         * int articleId, and Gson throws otherwise.
         */
        public int getArticleId() {
            return returnValue.getAsJsonObject().get("articleId").getAsInt();
        }
    }

    public static class SuccessResponse extends Response {
    }

    public static class ArticleLikesResponse extends Response {
    }

    public static class CommentsResponse extends Response {
    }

    public static class CommentSaveResponse extends Response {
    }

    public static class CommentDeleteResponse extends Response {
    }

    public static class ProfileResponse extends Response {
        /**
         * The signed-in member's profile from "/members/me".
         */
        public Member member;

        public static class Member {
            public String memberId;
            public String nickname;
            public String joinDate;
            public int articleCount;
            public int commentCount;
        }
    }
}
