// Stands for the Naver cafe API server that the cafe SDK (com.naver.glink.android.sdk.api) talks to:
// a small in-process HTTP server on the address that the app's meta-data naver_cafe_api_url names.
// It keeps cafes, menus, articles, comments, likes, members and uploaded images in memory. A member
// is the Naver ID that the access token (see the Naver ID login stand-in) names; a cafe is made on
// its first request with the usual boards and one notice and event by its manager.
package com.naver.cafe;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class CafeServer {
    static final String MANAGER = "cafe_manager";
    static final int PAGE_SIZE = 20;
    static final long NEW_ARTICLE_MS = 24 * 3600 * 1000L;

    private static CafeServer running;

    private final HttpServer http;
    private final String url;
    /**
     * Cafes, media and the id counters live only in memory, so every post is lost when the server
     * stops, while Naver keeps cafe data on its own servers.
     */
    private final Map<Integer, Cafe> cafes = new HashMap<>();
    private final Map<Integer, byte[]> media = new HashMap<>();
    private final Map<Integer, String> mediaTypes = new HashMap<>();
    private int nextArticleId = 1;
    private int nextCommentId = 1;
    private int nextMediaId = 1;

    /** Starts the server at the address the app's meta-data naver_cafe_api_url names, once. */
    public static synchronized CafeServer start(Context context) throws IOException {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return start(info.metaData.getString("naver_cafe_api_url"));
        } catch (PackageManager.NameNotFoundException e) {
            throw new IOException(e);
        }
    }

    public static synchronized CafeServer start(String url) throws IOException {
        if (running != null && running.url.equals(url)) {
            return running;
        }
        stop();
        running = new CafeServer(url);
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running = null;
        }
    }

    private CafeServer(String url) throws IOException {
        this.url = url.endsWith("/") ? url : url + "/";
        URI uri = URI.create(this.url);
        http = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        System.err.println("[cafe] server at " + this.url);
    }

    // ---- data ----

    static class Menu {
        int id;
        String name;
        String type;

        Menu(int id, String name, String type) {
            this.id = id;
            this.name = name;
            this.type = type;
        }
    }

    static class Member {
        String id;
        long joinDate;
    }

    static class Article {
        int id;
        int menuId;
        String subject;
        String content;
        String writerId;
        long writeDate;
        int readCount;
        String movieUrl;
        List<Integer> images = new ArrayList<>();
        Set<String> likes = new LinkedHashSet<>();
        List<Comment> comments = new ArrayList<>();
    }

    static class Comment {
        int id;
        String writerId;
        String content;
        int refCommentId;
        String targetMemberId;
        long writeDate;
    }

    static class Cafe {
        int id;
        String name;
        Map<Integer, Menu> menus = new LinkedHashMap<>();
        Map<String, Member> members = new LinkedHashMap<>();
        Map<Integer, Article> articles = new LinkedHashMap<>();
    }

    static class ApiError extends Exception {
        final String code;

        ApiError(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private Cafe cafe(int cafeId) {
        Cafe cafe = cafes.get(cafeId);
        if (cafe == null) {
            cafe = new Cafe();
            cafe.id = cafeId;
            cafe.name = "카페 " + cafeId;
            // Every new cafe gets these same four boards, while on Naver a cafe's manager sets up
            // its boards.
            for (Menu menu : new Menu[] {new Menu(1, "공지사항", "NOTICE"), new Menu(2, "이벤트", "EVENT"),
                    new Menu(3, "자유게시판", "NORMAL"), new Menu(4, "스크린샷", "NORMAL")}) {
                cafe.menus.put(menu.id, menu);
            }
            member(cafe, MANAGER);
            long week = 7 * 24 * 3600 * 1000L;
            addArticle(cafe, 1, MANAGER, "카페 이용 안내", "카페에 오신 것을 환영합니다.", System.currentTimeMillis() - week);
            addArticle(cafe, 2, MANAGER, "출석 이벤트", "매일 출석하고 선물을 받으세요.", System.currentTimeMillis() - week);
            cafes.put(cafeId, cafe);
        }
        return cafe;
    }

    private Member member(Cafe cafe, String naverId) {
        Member member = cafe.members.get(naverId);
        if (member == null) {
            member = new Member();
            member.id = naverId;
            member.joinDate = System.currentTimeMillis();
            cafe.members.put(naverId, member);
        }
        return member;
    }

    private Article addArticle(Cafe cafe, int menuId, String writerId, String subject, String content, long date) {
        Article article = new Article();
        article.id = nextArticleId++;
        article.menuId = menuId;
        article.writerId = writerId;
        article.subject = subject;
        article.content = content;
        article.writeDate = date;
        cafe.articles.put(article.id, article);
        return article;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            synchronized (this) {
                route(ex);
            }
        } catch (ApiError e) {
            JsonObject error = new JsonObject();
            error.addProperty("errorCode", e.code);
            error.addProperty("errorMessage", e.getMessage());
            JsonObject body = new JsonObject();
            body.addProperty("success", false);
            body.add("error", error);
            send(ex, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex) throws IOException, ApiError {
        String[] segments = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        Map<String, String> params = form(ex.getRequestURI().getRawQuery());
        boolean post = "POST".equals(ex.getRequestMethod());
        if (post) {
            params.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        if (segments.length >= 4 && segments[0].equals("cafes") && segments[2].equals("media")) {
            byte[] bytes = media.get(Integer.parseInt(segments[3]));
            if (bytes == null) {
                send(ex, 404, "text/plain", new byte[0]);
            } else {
                send(ex, 200, mediaTypes.get(Integer.parseInt(segments[3])), bytes);
            }
            return;
        }
        if (segments.length < 2 || !segments[0].equals("cafes")) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        Cafe cafe = cafe(Integer.parseInt(segments[1]));
        String tail = String.join("/", java.util.Arrays.copyOfRange(segments, 2, segments.length)).replaceAll("\\d+", "#");
        Article article = segments.length > 3 && segments[2].equals("articles") && segments[3].matches("\\d+") ? cafe.articles.get(Integer.parseInt(segments[3])) : null;
        if (tail.startsWith("articles/#") && article == null && !tail.equals("articles/#")) {
            throw new ApiError("404", "삭제되었거나 없는 게시글입니다.");
        }
        JsonObject out = new JsonObject();
        out.addProperty("success", true);
        switch ((post ? "POST " : "GET ") + tail) {
            case "GET ":
                cafeInfo(cafe, out);
                break;
            case "GET articles":
                articles(cafe, params, auth(ex, cafe, false), out);
                break;
            case "GET articles/#":
                send(ex, 200, "text/html; charset=utf-8", page(cafe, article, segments[3], ex).getBytes(StandardCharsets.UTF_8));
                return;
            case "GET articles/#/data":
                out.add("article", json(cafe, article, true));
                break;
            case "POST articles":
                write(cafe, null, params, auth(ex, cafe, true), out);
                break;
            case "POST articles/#":
                write(cafe, article, params, auth(ex, cafe, true), out);
                break;
            case "POST articles/#/delete":
                writerOnly(article.writerId, auth(ex, cafe, true));
                cafe.articles.remove(article.id);
                break;
            case "POST articles/#/likes":
                like(article, auth(ex, cafe, true), out);
                break;
            case "GET articles/#/comments":
                comments(article, params, auth(ex, cafe, false), out);
                break;
            case "POST articles/#/comments":
                comment(article, null, params, auth(ex, cafe, true), out);
                break;
            case "POST articles/#/comments/#":
                comment(article, findComment(article, segments[5]), params, auth(ex, cafe, true), out);
                break;
            case "POST articles/#/comments/#/delete":
                Comment c = findComment(article, segments[5]);
                writerOnly(c.writerId, auth(ex, cafe, true));
                article.comments.remove(c);
                JsonObject removed = new JsonObject();
                removed.addProperty("commentId", c.id);
                removed.addProperty("commentCount", article.comments.size());
                out.add("returnValue", removed);
                break;
            case "GET members/me":
                profile(cafe, auth(ex, cafe, true), out);
                break;
            default:
                send(ex, 404, "text/plain", new byte[0]);
                return;
        }
        send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The member whose access token the request carries; joined to the cafe on first use. A token
     * past its expiry answers error 024 (log in again).
     */
    private Member auth(HttpExchange ex, Cafe cafe, boolean required) throws ApiError {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Bearer ")) {
            if (required) {
                throw new ApiError("001", "로그인이 필요합니다.");
            }
            return null;
        }
        // The token is only split and decoded here and never checked with Naver's login service,
        // which a real cafe server relies on.
        String[] parts = header.substring(7).split("\\.");
        try {
            String naverId = new String(Base64.getUrlDecoder().decode(parts[0]), StandardCharsets.UTF_8);
            if (parts.length != 3 || naverId.isEmpty() || Long.parseLong(parts[1]) < System.currentTimeMillis()) {
                throw new ApiError("024", "로그인 정보가 만료되었습니다. 다시 로그인해 주세요.");
            }
            return member(cafe, naverId);
        } catch (IllegalArgumentException e) {
            throw new ApiError("024", "로그인 정보가 올바르지 않습니다. 다시 로그인해 주세요.");
        }
    }

    private static void writerOnly(String writerId, Member member) throws ApiError {
        if (!writerId.equals(member.id)) {
            throw new ApiError("403", "작성자만 할 수 있습니다.");
        }
    }

    private static Comment findComment(Article article, String id) throws ApiError {
        for (Comment c : article.comments) {
            if (c.id == Integer.parseInt(id)) {
                return c;
            }
        }
        throw new ApiError("404", "삭제되었거나 없는 댓글입니다.");
    }

    // ---- answers ----

    private void cafeInfo(Cafe cafe, JsonObject out) {
        out.addProperty("cafeId", cafe.id);
        out.addProperty("cafeName", cafe.name);
        JsonArray menus = new JsonArray();
        for (Menu menu : cafe.menus.values()) {
            JsonObject m = new JsonObject();
            m.addProperty("menuId", menu.id);
            m.addProperty("menuName", menu.name);
            m.addProperty("menuType", menu.type);
            menus.add(m);
        }
        out.add("menus", menus);
        out.addProperty("hasNewNoticeArticle", hasNew(cafe, "NOTICE"));
        out.addProperty("hasNewEventArticle", hasNew(cafe, "EVENT"));
    }

    /** A board has a new article when one was written in the last day. */
    private static boolean hasNew(Cafe cafe, String menuType) {
        for (Article a : cafe.articles.values()) {
            if (cafe.menus.get(a.menuId).type.equals(menuType) && System.currentTimeMillis() - a.writeDate < NEW_ARTICLE_MS) {
                return true;
            }
        }
        return false;
    }

    /** Newest first; by menuId or menuType, the member's own (mine=true), or subjects with the query. */
    private void articles(Cafe cafe, Map<String, String> params, Member me, JsonObject out) throws ApiError {
        String query = params.get("query");
        List<Article> found = new ArrayList<>();
        for (Article a : cafe.articles.values()) {
            boolean match = (params.get("menuId") == null || a.menuId == Integer.parseInt(params.get("menuId")))
                    && (params.get("menuType") == null || cafe.menus.get(a.menuId).type.equals(params.get("menuType")))
                    && (query == null || a.subject.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT)))
                    && (!"true".equals(params.get("mine")) || (me != null && a.writerId.equals(me.id)));
            if (match) {
                found.add(0, a);
            }
        }
        if ("true".equals(params.get("mine")) && me == null) {
            throw new ApiError("001", "로그인이 필요합니다.");
        }
        int page = params.get("page") == null ? 1 : Math.max(1, Integer.parseInt(params.get("page")));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) {
            JsonObject json = json(cafe, found.get(i), false);
            if (query != null && !query.isEmpty()) {
                json.addProperty("subject", found.get(i).subject.replaceAll("(?i)(" + java.util.regex.Pattern.quote(query) + ")", "<b>$1</b>"));
            }
            list.add(json);
        }
        out.add("articles", list);
        out.addProperty("hasNext", found.size() > page * PAGE_SIZE);
        if (params.get("menuId") != null && cafe.menus.containsKey(Integer.parseInt(params.get("menuId")))) {
            out.addProperty("menuName", cafe.menus.get(Integer.parseInt(params.get("menuId"))).name);
        }
    }

    private JsonObject json(Cafe cafe, Article a, boolean withContent) {
        JsonObject json = new JsonObject();
        json.addProperty("articleId", a.id);
        json.addProperty("menuId", a.menuId);
        json.addProperty("menuName", cafe.menus.get(a.menuId).name);
        json.addProperty("subject", a.subject);
        json.addProperty("writerId", a.writerId);
        // The nickname is just the Naver ID, while a Naver cafe member picks a cafe nickname of
        // their own.
        json.addProperty("writerNickname", a.writerId);
        json.addProperty("writeDate", new SimpleDateFormat("yyyy.MM.dd.", Locale.KOREA).format(new Date(a.writeDate)));
        json.addProperty("readCount", a.readCount);
        json.addProperty("commentCount", a.comments.size());
        json.addProperty("likeItCount", a.likes.size());
        json.addProperty("thumbnailImage", a.images.isEmpty() ? null : mediaUrl(cafe, a.images.get(0)));
        json.addProperty("movie", a.movieUrl != null);
        json.addProperty("movieUrl", a.movieUrl);
        if (withContent) {
            json.addProperty("content", a.content);
        }
        return json;
    }

    private String mediaUrl(Cafe cafe, int mediaId) {
        return url + "cafes/" + cafe.id + "/media/" + mediaId;
    }

    /** A new article (article null) or the writer's edit of one; an image comes as base64. */
    private void write(Cafe cafe, Article article, Map<String, String> params, Member me, JsonObject out) throws ApiError {
        String subject = params.getOrDefault("subject", "").trim();
        String content = params.getOrDefault("content", "").trim();
        int menuId = article != null && params.get("menuId") == null ? article.menuId : Integer.parseInt(params.getOrDefault("menuId", "-1"));
        Menu menu = cafe.menus.get(menuId);
        if (menu == null) {
            throw new ApiError("101", "게시판을 선택해 주세요.");
        }
        if (subject.isEmpty()) {
            throw new ApiError("102", "제목을 입력해 주세요.");
        }
        if (content.isEmpty() && params.get("image") == null) {
            throw new ApiError("103", "내용을 입력해 주세요.");
        }
        if (!menu.type.equals("NORMAL") && !me.id.equals(MANAGER)) {
            throw new ApiError("104", "'" + menu.name + "' 게시판에는 매니저만 글을 쓸 수 있습니다.");
        }
        if (article == null) {
            article = addArticle(cafe, menuId, me.id, subject, content, System.currentTimeMillis());
        } else {
            writerOnly(article.writerId, me);
            article.menuId = menuId;
            article.subject = subject;
            article.content = content;
        }
        if (params.get("image") != null) {
            int id = nextMediaId++;
            media.put(id, Base64.getDecoder().decode(params.get("image")));
            mediaTypes.put(id, params.getOrDefault("imageType", "image/png"));
            article.images.add(id);
        }
        JsonObject value = new JsonObject();
        value.addProperty("articleId", article.id);
        out.add("returnValue", value);
    }

    /** Likes the article, or takes the like back when the member had liked it. */
    private void like(Article article, Member me, JsonObject out) {
        if (!article.likes.remove(me.id)) {
            article.likes.add(me.id);
        }
        JsonObject value = new JsonObject();
        value.addProperty("articleId", article.id);
        value.addProperty("likeItCount", article.likes.size());
        value.addProperty("liked", article.likes.contains(me.id));
        out.add("returnValue", value);
    }

    private void comments(Article article, Map<String, String> params, Member me, JsonObject out) {
        int page = params.get("page") == null ? 1 : Math.max(1, Integer.parseInt(params.get("page")));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(article.comments.size(), page * PAGE_SIZE); i++) {
            list.add(json(article.comments.get(i), me));
        }
        JsonObject value = new JsonObject();
        value.add("comments", list);
        value.addProperty("page", page);
        value.addProperty("totalCount", article.comments.size());
        out.add("returnValue", value);
    }

    private static JsonElement json(Comment c, Member me) {
        JsonObject json = new JsonObject();
        json.addProperty("commentId", c.id);
        json.addProperty("writerId", c.writerId);
        json.addProperty("writerNickname", c.writerId);
        json.addProperty("content", c.content);
        json.addProperty("refCommentId", c.refCommentId);
        json.addProperty("targetMemberId", c.targetMemberId);
        json.addProperty("writeDate", new SimpleDateFormat("yyyy.MM.dd. HH:mm", Locale.KOREA).format(new Date(c.writeDate)));
        json.addProperty("mine", me != null && me.id.equals(c.writerId));
        return json;
    }

    /** A new comment (comment null), a reply (refCommentId), or the writer's edit of one. */
    private void comment(Article article, Comment comment, Map<String, String> params, Member me, JsonObject out) throws ApiError {
        String content = params.getOrDefault("content", "").trim();
        if (content.isEmpty()) {
            throw new ApiError("103", "내용을 입력해 주세요.");
        }
        if (comment == null) {
            comment = new Comment();
            comment.id = nextCommentId++;
            comment.writerId = me.id;
            comment.refCommentId = Integer.parseInt(params.getOrDefault("refCommentId", "-1"));
            comment.targetMemberId = params.get("targetMemberId");
            comment.writeDate = System.currentTimeMillis();
            article.comments.add(comment);
        } else {
            writerOnly(comment.writerId, me);
        }
        comment.content = content;
        out.add("returnValue", json(comment, me));
    }

    private void profile(Cafe cafe, Member me, JsonObject out) {
        int articles = 0;
        int comments = 0;
        for (Article a : cafe.articles.values()) {
            articles += a.writerId.equals(me.id) ? 1 : 0;
            for (Comment c : a.comments) {
                comments += c.writerId.equals(me.id) ? 1 : 0;
            }
        }
        JsonObject member = new JsonObject();
        member.addProperty("memberId", me.id);
        member.addProperty("nickname", me.id);
        member.addProperty("joinDate", new SimpleDateFormat("yyyy.MM.dd.", Locale.KOREA).format(new Date(me.joinDate)));
        member.addProperty("articleCount", articles);
        member.addProperty("commentCount", comments);
        out.add("member", member);
    }

    /**
     * The article page for the SDK's WebView: its links are glink:// commands, and the SDK calls
     * back into it with javascript:addComment/modifyComment/likeIt/listComments/removeComment.
     */
    private String page(Cafe cafe, Article a, String id, HttpExchange ex) throws ApiError {
        Member me;
        String error = "";
        try {
            me = auth(ex, cafe, false);
        } catch (ApiError e) {
            me = null;
            error = "<script>var glinkError = {\"error_code\":\"" + e.code + "\"};</script><p>" + esc(e.getMessage()) + "</p>";
        }
        if (a == null) {
            return "<html><body><p>삭제되었거나 없는 게시글입니다.</p><a href=\"glink://back\">뒤로</a></body></html>";
        }
        a.readCount++;
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><script>")
                .append("function add(c){var d=document.createElement('p');d.id='c'+c.commentId;d.textContent=c.writerNickname+': '+c.content;")
                .append("document.getElementById('comments').appendChild(d);}")
                .append("function addComment(c){add(c);}")
                .append("function modifyComment(c){document.getElementById('c'+c.commentId).textContent=c.writerNickname+': '+c.content;}")
                .append("function removeComment(c){var d=document.getElementById('c'+c.commentId);d.parentNode.removeChild(d);}")
                .append("function likeIt(l){document.getElementById('likes').textContent=l.likeItCount;}")
                .append("function listComments(r){document.getElementById('comments').innerHTML='';r.comments.forEach(add);}")
                .append("</script></head><body onload=\"location.href='glink://readComments?page=1'\">")
                .append(error)
                .append("<a href=\"glink://back\">뒤로</a>")
                .append("<h3>").append(esc(a.subject)).append("</h3><p>")
                .append(esc(a.writerId)).append(" | ").append(json(cafe, a, false).get("writeDate").getAsString())
                .append(" | 조회 ").append(a.readCount).append("</p><div>").append(esc(a.content).replace("\n", "<br>")).append("</div>");
        StringBuilder imgUrls = new StringBuilder();
        for (int mediaId : a.images) {
            imgUrls.append("&imgUrl=").append(mediaUrl(cafe, mediaId));
        }
        for (int i = 0; i < a.images.size(); i++) {
            html.append("<a href=\"glink://showArticlePhotoList?index=").append(i).append(imgUrls)
                    .append("\"><img src=\"").append(mediaUrl(cafe, a.images.get(i))).append("\"></a>");
        }
        if (a.movieUrl != null) {
            html.append("<video controls src=\"").append(a.movieUrl).append("\"></video>");
        }
        html.append("<p><a href=\"glink://likeIt\">좋아요</a> <span id=\"likes\">").append(a.likes.size()).append("</span></p>");
        if (me == null) {
            html.append("<a href=\"glink://login\">로그인</a>");
        } else if (me.id.equals(a.writerId)) {
            html.append("<a href=\"glink://updateArticle\">수정</a> <a href=\"glink://deleteArticle\">삭제</a>");
        }
        return html.append("<div id=\"comments\"></div></body></html>").toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
