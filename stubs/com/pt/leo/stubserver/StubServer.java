/*
 * Stand-in for the app's API server (ApiConstants.URL plus the paths in api/ApiUrl.java), for local runs and tests.
 * Written from the app's own calls, not from any real product's server. A plain JDK HttpServer on 127.0.0.1 that
 * unwraps the `data` field built by ApiParamsInterceptor, keeps its state in memory (seeded from seed.json beside
 * this class) and answers BaseResult JSON {code, desc, data}; code 401 when a path needs login and the token is
 * not valid. It also serves placeholder media (/media/img/*.png drawn in code, /media/video/*.mp4 = sample.mp4),
 * presigned uploads (PUT or POST /upload/NAME, then GET /files/NAME) and a share page (/share/ID).
 * Start: StubServer s = StubServer.start(0); s.getBaseUrl(); ... s.stop();  Alone: java ... StubServer [port].
 */
package com.pt.leo.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class StubServer {
    public static final int PAGE_SIZE = 8;

    private final ObjectMapper mapper = new ObjectMapper();
    private final Map<String, Route> routes = new HashMap<>();
    private HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private String base;

    // state; relations are "a|b" keys
    private final Map<String, ObjectNode> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, ObjectNode> topics = new LinkedHashMap<>();
    private final List<ObjectNode> groups = new ArrayList<>();
    private final Map<String, ObjectNode> contents = new LinkedHashMap<>();
    private final Map<String, ObjectNode> comments = new LinkedHashMap<>();
    private final List<ObjectNode> messages = new ArrayList<>();
    private final List<ObjectNode> operations = new ArrayList<>();
    private final Set<String> likes = new LinkedHashSet<>(), dislikes = new LinkedHashSet<>(),
            commentLikes = new LinkedHashSet<>(), favorites = new LinkedHashSet<>(), follows = new LinkedHashSet<>(),
            topicFollows = new LinkedHashSet<>(), reports = new LinkedHashSet<>();
    private final Map<String, Set<String>> history = new HashMap<>();
    private final List<JsonNode> feedbacks = new ArrayList<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, String> fileTypes = new ConcurrentHashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private byte[] video;
    private ObjectNode update;
    private long nextId = 1000;

    /** Starts a server on 127.0.0.1:port (0 = a free port). */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer();
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.base = "http://127.0.0.1:" + s.http.getAddress().getPort();
        s.seed();
        s.routes();
        s.http.createContext("/", s::handle);
        s.http.setExecutor(s.pool);
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public String getBaseUrl() {
        return base;
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("StubServer listening on " + s.getBaseUrl());
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static final class Route {
        final boolean needsLogin;
        final Handler handler;

        Route(boolean needsLogin, Handler handler) {
            this.needsLogin = needsLogin;
            this.handler = handler;
        }
    }

    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    /** One API call: the unwrapped header and data, and the user its token names (or null). */
    private final class Req {
        final JsonNode header;
        final ObjectNode data;
        final ObjectNode user;

        Req(JsonNode header, ObjectNode data) {
            this.header = header;
            this.data = data;
            String userId = tokens.get(header.path("token").asText(""));
            this.user = userId == null ? null : users.get(userId);
        }

        String str(String key) {
            JsonNode n = data.get(key);
            return n == null || n.isNull() ? null : n.isValueNode() ? n.asText() : n.toString();
        }

        String str(String key, String def) {
            String s = str(key);
            return s == null || s.isEmpty() ? def : s;
        }

        String need(String key) {
            String s = str(key);
            if (s == null || s.isEmpty()) {
                throw new ApiError(400, "missing " + key);
            }
            return s;
        }

        int num(String key, int def) {
            String s = str(key);
            try {
                return s == null || s.isEmpty() ? def : (int) Double.parseDouble(s);
            } catch (NumberFormatException e) {
                throw new ApiError(400, "bad " + key);
            }
        }

        /** A JSON array/object parameter, whether the interceptor embedded it as a node or kept it as text. */
        JsonNode json(String key) throws IOException {
            JsonNode n = data.get(key);
            if (n != null && n.isTextual() && !n.asText().isEmpty()) {
                return mapper.readTree(n.asText());
            }
            return n == null ? mapper.createArrayNode() : n;
        }

        String uid() {
            return user == null ? null : user.get("userId").asText();
        }

        /** The user a profile path is about: destUserId or userId, else oneself. */
        String target() {
            return user(str("destUserId", str("userId", uid()))).get("userId").asText();
        }

        /** Who is looking: the user, or the device when logged out. */
        String viewer() {
            return user != null ? uid() : "device:" + header.path("deviceId").asText("");
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/media/") || path.startsWith("/upload/") || path.startsWith("/files/")
                    || path.startsWith("/share/")) {
                serveStatic(ex, path);
                return;
            }
            Route route = routes.get(path);
            if (route == null) {
                reply(ex, 404, result(404, "no such path " + path, null));
                return;
            }
            Map<String, String> params = parseForm(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                params.putAll(parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            }
            JsonNode header = mapper.createObjectNode();
            ObjectNode data = mapper.createObjectNode();
            if (params.containsKey("data")) {
                JsonNode wrapped = mapper.readTree(params.get("data"));
                header = wrapped.path("header");
                if (wrapped.path("data").isObject()) {
                    data = (ObjectNode) wrapped.get("data");
                }
            } else {
                params.forEach(data::put);
            }
            ObjectNode out;
            synchronized (this) {
                Req r = new Req(header, data);
                if (route.needsLogin && r.user == null) {
                    out = result(401, "login required", null);
                } else {
                    try {
                        out = result(200, "success", mapper.valueToTree(route.handler.handle(r)));
                    } catch (ApiError e) {
                        out = result(e.code, e.getMessage(), null);
                    }
                }
            }
            reply(ex, 200, out);
        } catch (Exception e) {
            reply(ex, 500, result(500, String.valueOf(e), null));
        }
    }

    private ObjectNode result(int code, String desc, JsonNode data) {
        ObjectNode o = mapper.createObjectNode();
        o.put("code", code);
        o.put("desc", desc);
        o.set("data", data);
        return o;
    }

    private void reply(HttpExchange ex, int status, JsonNode body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", mapper.writeValueAsBytes(body));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static Map<String, String> parseForm(String raw) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return m;
        }
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            m.put(URLDecoder.decode(k, "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- media, uploads, share page

    private void serveStatic(HttpExchange ex, String path) throws IOException {
        String name = path.substring(path.indexOf('/', 1) + 1);
        String method = ex.getRequestMethod();
        if (path.startsWith("/upload/") && ("PUT".equals(method) || "POST".equals(method))) {
            files.put(name, readAll(ex.getRequestBody()));
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            fileTypes.put(name, type == null ? "application/octet-stream" : type);
            ObjectNode d = mapper.createObjectNode().put("url", base + "/files/" + name);
            reply(ex, 200, result(200, "success", d));
        } else if (path.startsWith("/files/") && files.containsKey(name)) {
            sendRange(ex, fileTypes.get(name), files.get(name));
        } else if (path.startsWith("/media/img/")) {
            Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
            send(ex, 200, "image/png", images.computeIfAbsent(name + q, k -> png(name, q)));
        } else if (path.startsWith("/media/video/")) {
            sendRange(ex, "video/mp4", video);
        } else if (path.startsWith("/share/") && contents.containsKey(name)) {
            ObjectNode c = contents.get(name);
            String html = "<html><head><meta charset=\"utf-8\"><title>"
                    + esc(c.path("title").asText(c.path("text").asText()))
                    + "</title></head><body><h3>" + esc(users.get(c.get("authorId").asText()).get("nickname").asText())
                    + "</h3><p>" + esc(c.path("text").asText()) + "</p></body></html>";
            send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Serves bytes, honouring a single "Range: bytes=a-b" as players send it. */
    private static void sendRange(HttpExchange ex, String type, byte[] bytes) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range == null || !range.startsWith("bytes=")) {
            send(ex, 200, type, bytes);
            return;
        }
        String[] ab = range.substring(6).split("-", -1);
        int from = Integer.parseInt(ab[0]);
        int to = ab[1].isEmpty() ? bytes.length - 1 : Math.min(Integer.parseInt(ab[1]), bytes.length - 1);
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        byte[] part = new byte[Math.max(0, to - from + 1)];
        System.arraycopy(bytes, from, part, 0, part.length);
        send(ex, 206, type, part);
    }

    /** A placeholder PNG of the asked size (w, h) in colour c (hex), or a colour taken from the name. */
    private static byte[] png(String name, Map<String, String> q) {
        int w = Math.max(1, Math.min(2000, Integer.parseInt(q.getOrDefault("w", "200"))));
        int h = Math.max(1, Math.min(2000, Integer.parseInt(q.getOrDefault("h", "200"))));
        Color color = q.containsKey("c") ? new Color(Integer.parseInt(q.get("c"), 16))
                : Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.4f, 0.85f);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.setColor(color.brighter());
        int d = Math.min(w, h) / 2;
        g.fillOval((w - d) / 2, (h - d) / 2, d, d);
        g.setColor(color.darker());
        g.drawRect(0, 0, w - 1, h - 1);
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A file beside this class on the class path. */
    private static byte[] resource(String name) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream(name)) {
            return readAll(in);
        }
    }

    // ---------------------------------------------------------------- seed

    private void seed() throws IOException {
        System.setProperty("java.awt.headless", "true");
        video = resource("sample.mp4");
        String text = new String(resource("seed.json"), StandardCharsets.UTF_8).replace("{base}", base);
        JsonNode s = mapper.readTree(text);
        long now = System.currentTimeMillis();
        for (JsonNode n : s.get("users")) {
            users.put(n.get("userId").asText(), (ObjectNode) n);
        }
        for (JsonNode n : s.get("topics")) {
            topics.put(n.get("id").asText(), (ObjectNode) n);
        }
        for (JsonNode n : s.get("topicGroups")) {
            groups.add((ObjectNode) n);
            for (JsonNode t : n.get("topicIds")) {
                topics.get(t.asText()).put("groupId", n.get("id").asText());
            }
        }
        for (String key : new String[]{"contents", "comments", "messages"}) {
            for (JsonNode n : s.get(key)) {
                ObjectNode o = (ObjectNode) n;
                o.put("createTime", now - o.remove("ago").asLong() * 60_000L).put("status", 0);
                if (key.equals("messages")) {
                    messages.add(o);
                } else {
                    (key.equals("contents") ? contents : comments).put(o.get("id").asText(), o);
                }
            }
        }
        for (JsonNode n : s.get("operations")) {
            operations.add((ObjectNode) n);
        }
        pairs(s.get("follows"), follows);
        pairs(s.get("topicFollows"), topicFollows);
        pairs(s.get("likes"), likes);
        pairs(s.get("commentLikes"), commentLikes);
        pairs(s.get("favorites"), favorites);
        update = (ObjectNode) s.get("update");
    }

    private static void pairs(JsonNode arr, Set<String> into) {
        for (JsonNode p : arr) {
            into.add(p.get(0).asText() + "|" + p.get(1).asText());
        }
    }

    private synchronized String newId(String prefix) {
        return prefix + (++nextId);
    }

    // ---------------------------------------------------------------- routes

    private void on(boolean needsLogin, Handler h, String... paths) {
        for (String p : paths) {
            routes.put(p, new Route(needsLogin, h));
        }
    }

    private void routes() {
        // feeds
        on(false, r -> page(r, feed(r, c -> true, byScore())), "/content/recommend");
        on(false, r -> page(r, feed(r, c -> type(c) == 0, byNewest())), "/content/videoList");
        on(false, r -> page(r, feed(r, c -> type(c) == 1, byNewest())), "/content/pictureList");
        on(false, r -> page(r, feed(r, c -> type(c) == 2, byNewest())), "/content/articleList");
        on(true, r -> page(r, feed(r, c -> follows.contains(r.uid() + "|" + c.get("authorId").asText())
                || topicIdsOf(c).stream().anyMatch(t -> topicFollows.contains(r.uid() + "|" + t)), byNewest())),
                "/content/followedContent");
        on(false, r -> {
            String topicId = r.need("topicId");
            // recType 2 = the recommended tab, else the newest
            Comparator<ObjectNode> order = "2".equals(r.str("recType")) ? byScore() : byNewest();
            return page(r, feed(r, c -> topicIdsOf(c).contains(topicId), order));
        }, "/content/contentByTopic");
        on(false, r -> page(r, operations), "/content/getContentOperations");
        on(false, r -> feedItem(r, content(r.need("contentId"))),
                "/content/getVideoInfo", "/content/getPictureInfo", "/content/getArticleInfo");
        on(true, r -> feedItem(r, delete(r, content(r.need("contentId")))), "/content/deleteContent");
        on(true, this::publish, "/content/publishContent");
        on(true, this::presign, "/content/publishContentParam");
        on(false, this::presign, "/pic/presignedUrl");
        // history
        on(false, r -> {
            Set<String> h = history.computeIfAbsent(r.viewer(), k -> new HashSet<>());
            for (JsonNode item : r.json("history")) {
                h.add(item.path("contentId").asText());
            }
            return count(h.size());
        }, "/content/reportHistory");
        on(false, r -> {
            List<String> ids = new ArrayList<>();
            for (JsonNode item : r.json("items")) {
                ids.add(item.path("contentId").asText());
            }
            return dataList(items(r, ids), false);
        }, "/content/detailHistory");
        on(false, r -> {
            Set<String> h = history.remove(r.viewer());
            return count(h == null ? 0 : h.size());
        }, "/content/delHistory");
        // likes, favourites, share count
        on(true, r -> toggle(r, likes, true), "/like/content/add");
        on(true, r -> toggle(r, likes, false), "/like/content/remove");
        on(true, r -> toggle(r, dislikes, true), "/like/content/dislike");
        on(true, r -> toggle(r, dislikes, false), "/like/content/cancelDislike");
        on(true, r -> toggle(r, favorites, true), "/favorite/add");
        on(true, r -> toggle(r, favorites, false), "/favorite/remove");
        on(true, r -> page(r, items(r, newestOf(favorites, r.target()))), "/favorite/list");
        on(true, r -> likeComment(r, true), "/like/comment/add");
        on(true, r -> likeComment(r, false), "/like/comment/remove");
        on(false, r -> {
            ObjectNode c = content(r.need("contentId"));
            c.put("shareCount", c.path("shareCount").asInt() + 1);
            return feedItem(r, c);
        }, "/incrShareCount");
        // comments
        on(true, r -> addComment(r, null), "/comment/add");
        on(true, r -> addComment(r, comment(r.need("commentId"))), "/comment/reply");
        on(true, r -> commentJson(r, delete(r, comment(r.need("commentId")))), "/comment/delete");
        on(false, r -> {
            String contentId = r.need("contentId");
            List<Object> list = commentsWhere(r, m -> m.get("contentId").asText().equals(contentId)
                    && !m.has("topCommentId"), true);
            // topCommentId (a comment opened from a message) goes first: it, or the comment its thread hangs on
            String pin = r.str("topCommentId", "");
            String top = comments.containsKey(pin) ? comments.get(pin).path("topCommentId").asText(pin) : null;
            if (top != null && alive(comment(top))) {
                list.removeIf(o -> ((JsonNode) o).get("id").asText().equals(top));
                list.add(0, commentJson(r, comment(top)));
            }
            return page(r, list);
        }, "/comment/list");
        on(false, r -> {
            String top = r.str("topCommentId", r.str("commentId"));
            comment(top);
            return page(r, commentsWhere(r, m -> top.equals(m.path("topCommentId").asText()), false));
        }, "/comment/replyList");
        on(false, r -> page(r, feed(r, c -> godComment(c.get("id").asText(), r.num("type", 0)) != null, byNewest())),
                "/comment/getGodCommentFeed");
        on(false, r -> {
            ObjectNode c = content(r.need("contentId"));
            if (godComment(c.get("id").asText(), 0) == null) {
                throw new ApiError(404, "no god comment on " + c.get("id").asText());
            }
            return feedItem(r, c);
        }, "/comment/getGodCommentFeedTab");
        // search, report
        on(false, r -> {
            String q = r.need("query").toLowerCase();
            return page(r, feed(r, c -> (c.path("title").asText() + " " + c.path("text").asText()).toLowerCase().contains(q),
                    byNewest()));
        }, "/search/contentSearch");
        on(false, r -> {
            String q = r.need("query").toLowerCase();
            List<Object> found = new ArrayList<>();
            for (ObjectNode u : users.values()) {
                if ((u.get("nickname").asText() + " " + u.path("nickId").asText()).toLowerCase().contains(q)) {
                    found.add(profile(r, u.get("userId").asText()));
                }
            }
            return page(r, found);
        }, "/search/userSearch");
        on(true, r -> report(r, "content:" + content(r.need("destContentId")).get("id").asText()), "/report/reportContent");
        // topics
        on(false, r -> topicJson(r, topic(r.need("topicId"))), "/topic/detail");
        on(false, r -> page(r, topics.values().stream().sorted(Comparator.comparingLong(this::fans).reversed())
                .map(t -> topicJson(r, t)).collect(Collectors.toList())), "/topic/hotTopic", "/recommend/hotTag");
        on(true, r -> page(r, topics.values().stream()
                .filter(t -> topicFollows.contains(r.uid() + "|" + t.get("id").asText()))
                .map(t -> topicJson(r, t)).collect(Collectors.toList())), "/user/myTopic");
        on(true, r -> followTopic(r, true), "/user/followTopic");
        on(true, r -> followTopic(r, false), "/user/cancelTopic");
        on(false, r -> page(r, groups.stream().map(this::groupJson).collect(Collectors.toList())), "/topic/topicGroup");
        on(false, r -> {
            String groupId = r.need("groupId");
            return page(r, topics.values().stream().filter(t -> groupId.equals(t.path("groupId").asText()))
                    .map(t -> topicJson(r, t)).collect(Collectors.toList()));
        }, "/topic/getTopicByGroupId");
        // users
        on(false, this::login, "/user/thirdPartyLogin");
        on(true, r -> {
            tokens.remove(r.header.path("token").asText());
            return null;
        }, "/user/logout");
        on(true, r -> profile(r, r.uid()), "/user/myProfile");
        on(false, r -> profile(r, r.target()), "/user/userProfile");
        on(true, this::updateProfile, "/user/updatePersonalInfoV2");
        on(false, r -> {
            ObjectNode f = r.data.deepCopy();
            f.put("userId", r.uid());
            f.put("deviceId", r.header.path("deviceId").asText());
            f.put("createTime", System.currentTimeMillis());
            feedbacks.add(f);
            return count(feedbacks.size());
        }, "/user/addFeedback");
        on(true, this::myMessages, "/user/myMessage");
        on(true, r -> {
            long unread = messages.stream()
                    .filter(m -> m.get("toUserId").asText().equals(r.uid()) && !m.path("read").asBoolean()).count();
            return mapper.createObjectNode().put("hasNew", unread > 0).put("count", unread);
        }, "/user/remindTag");
        on(false, r -> {
            String who = r.target();
            return page(r, feed(r, c -> c.get("authorId").asText().equals(who), byNewest()));
        }, "/user/userContent");
        on(false, r -> {
            String who = r.target();
            List<Object> out = new ArrayList<>();
            for (Object m : commentsWhere(r, m -> m.get("authorId").asText().equals(who)
                    && visible(r, contents.get(m.get("contentId").asText())), true)) {
                ObjectNode pair = mapper.createObjectNode();
                pair.set("comment", (JsonNode) m);
                pair.set("content", feedItem(r, contents.get(((JsonNode) m).get("contentId").asText())));
                out.add(pair);
            }
            return page(r, out);
        }, "/user/userComment");
        on(true, r -> {
            String dest = user(r.need("destUserId")).get("userId").asText();
            if (dest.equals(r.uid())) {
                throw new ApiError(400, "cannot follow yourself");
            }
            put(follows, r.uid() + "|" + dest, r.num("newStatus", 1) == 1);
            return profile(r, dest);
        }, "/cloud/web-service/follow/insertOrUpdate");
        on(false, r -> page(r, newestOf(follows, r.target()).stream().map(id -> profile(r, id))
                        .collect(Collectors.toList())),
                "/cloud/web-service/follow/getFollowers");
        on(false, r -> {
            String who = r.target();
            return page(r, follows.stream().filter(k -> k.endsWith("|" + who))
                    .map(k -> profile(r, k.substring(0, k.indexOf('|')))).collect(Collectors.toList()));
        }, "/cloud/web-service/follow/getFans");
        on(false, r -> update, "/version/getLatestNewVersion");
    }

    // ---------------------------------------------------------------- handlers

    private Object login(Req r) {
        String openId = r.need("openId");
        ObjectNode u = null;
        for (ObjectNode candidate : users.values()) {
            if (openId.equals(candidate.path("openId").asText())) {
                u = candidate;
            }
        }
        if (u == null) {
            u = mapper.createObjectNode();
            String id = newId("u");
            u.put("userId", id).put("openId", openId).put("nickId", id).put("sex", 0).put("profile", "")
                    .put("loginType", r.num("type", 0))
                    .put("nickname", r.str("nickname", "user" + id))
                    .put("headUrl", r.str("headUrl", base + "/media/img/avatar-" + id + ".png?w=96&h=96"));
            users.put(id, u);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.get("userId").asText());
        ObjectNode out = profile(r, u.get("userId").asText());
        out.put("token", token);
        return out;
    }

    private Object updateProfile(Req r) {
        for (String key : new String[]{"nickname", "headUrl", "sex", "profile"}) {
            String v = r.str(key);
            if (v != null && !v.isEmpty()) {
                if (key.equals("sex")) {
                    r.user.put(key, r.num(key, 0));
                } else {
                    r.user.put(key, v);
                }
            }
        }
        return profile(r, r.uid());
    }

    private Object toggle(Req r, Set<String> set, boolean on) {
        ObjectNode c = content(r.need("contentId"));
        String id = c.get("id").asText();
        String key = r.uid() + "|" + id;
        if (put(set, key, on) && set == likes && on) {
            dislikes.remove(key);
            addMessage(c.get("authorId").asText(), r.uid(), 1, id, null);
        } else if (set == dislikes && on) {
            likes.remove(key);
        }
        return feedItem(r, c);
    }

    /** Adds or removes key; true when that changed the set. */
    private static boolean put(Set<String> set, String key, boolean on) {
        return on ? set.add(key) : set.remove(key);
    }

    private Object likeComment(Req r, boolean on) {
        ObjectNode m = comment(r.need("commentId"));
        put(commentLikes, r.uid() + "|" + m.get("id").asText(), on);
        return commentJson(r, m);
    }

    private Object followTopic(Req r, boolean on) {
        ObjectNode t = topic(r.need("topicId"));
        put(topicFollows, r.uid() + "|" + t.get("id").asText(), on);
        return topicJson(r, t);
    }

    private Object report(Req r, String what) {
        String key = r.uid() + "|" + what;
        // newStatus 0 withdraws an earlier report
        put(reports, key, r.num("newStatus", 1) != 0);
        return mapper.createObjectNode().put("reported", reports.contains(key)).put("reasonType", r.num("reasonType", 0));
    }

    /** Marks an item of the caller's own as deleted (status 2). */
    private static ObjectNode delete(Req r, ObjectNode item) {
        if (!item.get("authorId").asText().equals(r.uid())) {
            throw new ApiError(403, "not yours: " + item.get("id").asText());
        }
        return item.put("status", 2);
    }

    private Object addComment(Req r, ObjectNode replyTo) throws IOException {
        ObjectNode c = content(replyTo != null ? replyTo.get("contentId").asText() : r.need("contentId"));
        ObjectNode m = mapper.createObjectNode();
        String id = newId("m");
        m.put("id", id).put("contentId", c.get("id").asText()).put("authorId", r.uid())
                .put("createTime", System.currentTimeMillis()).put("status", 0)
                .put("text", r.str("commentContent", ""));
        JsonNode pictures = media(r.json("pictures"));
        JsonNode videos = media(r.json("videos"));
        if (pictures.size() > 0) {
            m.set("pictures", pictures);
        }
        if (videos.size() > 0) {
            m.set("videos", videos);
        }
        if (m.get("text").asText().isEmpty() && pictures.size() == 0 && videos.size() == 0) {
            throw new ApiError(400, "empty comment");
        }
        if (replyTo != null) {
            m.put("sourceId", replyTo.get("id").asText());
            m.put("topCommentId", replyTo.path("topCommentId").asText(replyTo.get("id").asText()));
        }
        comments.put(id, m);
        String to = replyTo != null ? replyTo.get("authorId").asText() : c.get("authorId").asText();
        addMessage(to, r.uid(), 2, c.get("id").asText(), id);
        return commentJson(r, m);
    }

    /** Uploaded media given as objectName (stored under /files/) or url; keeps width, height, duration, cover. */
    private JsonNode media(JsonNode list) {
        ArrayNode out = mapper.createArrayNode();
        for (JsonNode n : list) {
            ObjectNode o = mapper.createObjectNode();
            String url = n.path("url").asText(n.path("objectName").asText(""));
            o.put("url", url.startsWith("http") ? url : base + "/files/" + url);
            o.put("width", n.path("width").asInt()).put("height", n.path("height").asInt());
            if (n.has("duration")) {
                o.put("duration", n.get("duration").asInt());
            }
            String cover = n.path("coverLink").asText(n.path("coverUrl").asText(""));
            if (!cover.isEmpty()) {
                o.put("coverUrl", cover.startsWith("http") ? cover : base + "/files/" + cover);
            }
            out.add(o);
        }
        return out;
    }

    private Object publish(Req r) throws IOException {
        int type = r.num("contentType", 2);
        ObjectNode c = mapper.createObjectNode();
        String id = newId("c");
        c.put("id", id).put("type", type).put("authorId", r.uid()).put("createTime", System.currentTimeMillis())
                .put("status", 0).put("text", r.str("desc", ""));
        ArrayNode topicIds = c.putArray("topicIds");
        if (r.str("topicId") != null && topics.containsKey(r.str("topicId"))) {
            topicIds.add(r.str("topicId"));
        }
        if (type == 0) {
            JsonNode videos = media(r.json("videos"));
            if (videos.size() == 0) {
                throw new ApiError(400, "missing videos");
            }
            c.set("video", videos.get(0));
        } else if (type == 1) {
            JsonNode pictures = media(r.json("pictures"));
            if (pictures.size() == 0) {
                throw new ApiError(400, "missing pictures");
            }
            c.set("pictures", pictures);
        } else if (c.get("text").asText().isEmpty()) {
            throw new ApiError(400, "missing desc");
        }
        contents.put(id, c);
        return feedItem(r, c);
    }

    /** Signed upload URLs on this server for each wanted object name. */
    private Object presign(Req r) throws IOException {
        JsonNode wanted = r.json("picturePreSigns");
        if (wanted.size() == 0 && r.str("objectName") != null) {
            wanted = mapper.createArrayNode().add(mapper.createObjectNode().put("objectName", r.str("objectName"))
                    .put("contentType", r.str("contentType", r.str("pictureType", ""))));
        }
        ArrayNode out = mapper.createArrayNode();
        for (JsonNode w : wanted) {
            String name = w.path("objectName").asText("");
            if (name.isEmpty()) {
                name = newId("obj");
            }
            name = name.replaceAll("[^A-Za-z0-9._-]", "_");
            out.addObject().put("objectName", name).put("contentType", w.path("contentType").asText(""))
                    .put("preSignedUrl", base + "/upload/" + name).put("url", base + "/files/" + name);
        }
        ObjectNode d = mapper.createObjectNode();
        d.put("wsServiceType", r.str("wsServiceType", ""));
        d.set("picturePreSigns", out);
        return d;
    }

    private Object myMessages(Req r) {
        int eventType = r.num("eventType", 0);
        List<ObjectNode> mine = messages.stream()
                .filter(m -> m.get("toUserId").asText().equals(r.uid())
                        && (eventType == 0 || m.get("eventType").asInt() == eventType))
                .sorted(byNewest())
                .collect(Collectors.toList());
        List<Object> all = mine.stream().map(m -> messageJson(r, m)).collect(Collectors.toList());
        // what is shown is now read
        int from = Math.min(pageStart(r, all), all.size());
        mine.subList(from, Math.min(all.size(), from + PAGE_SIZE)).forEach(m -> m.put("read", true));
        return page(r, all);
    }

    private void addMessage(String toUserId, String fromUserId, int eventType, String contentId, String commentId) {
        if (toUserId.equals(fromUserId)) {
            return;
        }
        ObjectNode n = mapper.createObjectNode();
        n.put("id", newId("n")).put("toUserId", toUserId).put("fromUserId", fromUserId).put("eventType", eventType)
                .put("contentId", contentId).put("commentId", commentId).put("createTime", System.currentTimeMillis())
                .put("status", 0).put("read", false);
        messages.add(n);
    }

    // ---------------------------------------------------------------- lookups and lists

    private ObjectNode content(String id) {
        return find(contents, id, "content");
    }

    private ObjectNode comment(String id) {
        return find(comments, id, "comment");
    }

    private ObjectNode topic(String id) {
        return find(topics, id, "topic");
    }

    private ObjectNode user(String id) {
        return find(users, id, "user");
    }

    private static ObjectNode find(Map<String, ObjectNode> map, String id, String what) {
        ObjectNode o = id == null ? null : map.get(id);
        if (o == null) {
            throw new ApiError(404, "no " + what + " " + id);
        }
        return o;
    }

    /** The b of each "a|b" in set whose a is who, the latest added first. */
    private static List<String> newestOf(Set<String> set, String who) {
        List<String> ids = new ArrayList<>();
        for (String k : set) {
            if (k.startsWith(who + "|")) {
                ids.add(0, k.substring(k.indexOf('|') + 1));
            }
        }
        return ids;
    }

    private static int type(ObjectNode c) {
        return c.get("type").asInt();
    }

    private static List<String> topicIdsOf(ObjectNode c) {
        List<String> ids = new ArrayList<>();
        c.path("topicIds").forEach(t -> ids.add(t.asText()));
        return ids;
    }

    /** Not deleted, not reported and not disliked by the viewer, author not reported by the viewer. */
    private boolean visible(Req r, ObjectNode c) {
        String v = r.viewer();
        return alive(c) && !reports.contains(v + "|content:" + c.get("id").asText())
                && !dislikes.contains(v + "|" + c.get("id").asText());
    }

    private Comparator<ObjectNode> byNewest() {
        return Comparator.comparingLong((ObjectNode c) -> c.get("createTime").asLong()).reversed();
    }

    /** Likes and comments count; the newest first among equals. */
    private Comparator<ObjectNode> byScore() {
        return Comparator.comparingLong((ObjectNode c) -> -countOf(likes, c.get("id").asText())
                - commentCount(c.get("id").asText()))
                .thenComparing(byNewest());
    }

    private List<Object> feed(Req r, Predicate<ObjectNode> which, Comparator<ObjectNode> order) {
        return contents.values().stream().filter(c -> visible(r, c) && which.test(c)).sorted(order)
                .map(c -> feedItem(r, c)).collect(Collectors.toList());
    }

    /** Feed items for the given ids in that order (deleted ones shown with their status). */
    private List<Object> items(Req r, List<String> ids) {
        List<Object> out = new ArrayList<>();
        for (String id : ids) {
            if (contents.containsKey(id)) {
                out.add(feedItem(r, contents.get(id)));
            }
        }
        return out;
    }

    private List<Object> commentsWhere(Req r, Predicate<ObjectNode> which, boolean newestFirst) {
        Comparator<ObjectNode> order = Comparator.comparingLong(m -> m.get("createTime").asLong());
        return comments.values().stream().filter(m -> alive(m) && which.test(m))
                .sorted(newestFirst ? order.reversed() : order).map(m -> commentJson(r, m)).collect(Collectors.toList());
    }

    /** The god comment of a content: its seeded godType comment, of the asked type (0 = any). */
    private ObjectNode godComment(String contentId, int type) {
        for (ObjectNode m : comments.values()) {
            if (m.get("contentId").asText().equals(contentId) && alive(m) && m.path("godType").asInt() > 0
                    && (type == 0 || m.get("godType").asInt() == type)) {
                return m;
            }
        }
        return null;
    }

    /**
     * Where a page starts: after the item whose id is the "after" cursor (or at that offset when it is a
     * number), else at page pageNum (from 1).
     */
    private int pageStart(Req r, List<?> all) {
        String after = r.str("after", "");
        for (int i = 0; i < all.size() && !after.isEmpty(); i++) {
            Object item = all.get(i);
            if (item instanceof JsonNode && after.equals(((JsonNode) item).path("id").asText())) {
                return i + 1;
            }
        }
        if (after.matches("\\d+")) {
            return Integer.parseInt(after);
        }
        return (Math.max(1, r.num("pageNum", 1)) - 1) * PAGE_SIZE;
    }

    /** One page of a list as a DataList {items, hasMore}. */
    private ObjectNode page(Req r, List<?> all) {
        int from = Math.min(pageStart(r, all), all.size());
        int to = Math.min(from + PAGE_SIZE, all.size());
        return dataList(all.subList(from, to), to < all.size());
    }

    private ObjectNode dataList(List<?> items, boolean hasMore) {
        ObjectNode d = mapper.createObjectNode();
        d.set("items", mapper.valueToTree(items));
        d.put("hasMore", hasMore);
        return d;
    }

    private ObjectNode count(int n) {
        return mapper.createObjectNode().put("count", n);
    }

    /** How many "a|id" keys the set holds for id (likes of a content, fans of a user or topic). */
    private static long countOf(Set<String> set, String id) {
        return set.stream().filter(k -> k.endsWith("|" + id)).count();
    }

    /** How many of the items are not deleted and match. */
    private static long countAlive(Collection<ObjectNode> items, Predicate<ObjectNode> which) {
        return items.stream().filter(o -> alive(o) && which.test(o)).count();
    }

    private static boolean alive(ObjectNode item) {
        return item.get("status").asInt() == 0;
    }

    private long commentCount(String contentId) {
        return countAlive(comments.values(), m -> m.get("contentId").asText().equals(contentId));
    }

    private long fans(ObjectNode t) {
        return countOf(topicFollows, t.get("id").asText());
    }

    // ---------------------------------------------------------------- JSON as the app's models read it

    private ObjectNode author(String userId) {
        ObjectNode u = users.get(userId);
        ObjectNode a = mapper.createObjectNode();
        a.put("userId", userId).put("authorName", u.get("nickname").asText())
                .put("authorAvatarUrl", u.get("headUrl").asText());
        return a;
    }

    private ObjectNode profile(Req r, String userId) {
        ObjectNode u = users.get(userId);
        ObjectNode p = mapper.createObjectNode();
        p.put("userId", userId).put("nickname", u.get("nickname").asText()).put("headUrl", u.get("headUrl").asText())
                .put("nickId", u.path("nickId").asText()).put("sex", u.path("sex").asInt())
                .put("profile", u.path("profile").asText())
                .put("followCount", newestOf(follows, userId).size()).put("fansCount", countOf(follows, userId))
                .put("contentCount", countAlive(contents.values(), c -> c.get("authorId").asText().equals(userId)))
                .put("followStatus", follows.contains(r.viewer() + "|" + userId) ? 1 : 0);
        return p;
    }

    /** A FeedItem; its topicGuide is the item's first topic while the viewer does not follow it. */
    private ObjectNode feedItem(Req r, ObjectNode c) {
        String id = c.get("id").asText();
        String key = r.viewer() + "|" + id;
        ObjectNode f = mapper.createObjectNode();
        f.put("id", id).put("contentType", type(c)).put("status", c.get("status").asInt())
                .put("createTime", c.get("createTime").asLong())
                .put("entranceType", r.num("feedDetailEntranceType", r.num("entranceType", 0)))
                .put("likeCount", countOf(likes, id)).put("dislikeCount", countOf(dislikes, id))
                .put("commentCount", commentCount(id)).put("shareCount", c.path("shareCount").asInt())
                .put("isLike", likes.contains(key)).put("isDislike", dislikes.contains(key))
                .put("isFavorite", favorites.contains(key));
        f.putObject("statInfo").put("contentId", id).put("contentType", type(c))
                .put("authorId", c.get("authorId").asText());
        f.set("author", author(c.get("authorId").asText()));
        ObjectNode god = godComment(id, 0);
        if (god != null) {
            f.set("godComment", commentJson(r, god));
        }
        for (String t : topicIdsOf(c)) {
            if (!topicFollows.contains(r.viewer() + "|" + t)) {
                f.set("topicGuide", topicJson(r, topics.get(t)));
                break;
            }
        }
        String text = c.path("text").asText();
        ObjectNode share = f.putObject("share");
        share.put("url", base + "/share/" + id).put("title", c.path("title").asText(text)).put("subtitle", text);
        if (type(c) == 0) {
            ObjectNode v = c.get("video").deepCopy();
            v.put("desc", text);
            f.set("videoInfo", v);
            share.put("thumb", v.path("coverUrl").asText());
        } else if (type(c) == 1) {
            ObjectNode p = f.putObject("pictureInfo");
            p.put("desc", text);
            p.set("pictures", c.get("pictures"));
            share.put("thumb", c.get("pictures").path(0).path("url").asText());
        } else {
            f.putObject("articleInfo").put("title", c.path("title").asText()).put("content", text);
            share.put("thumb", users.get(c.get("authorId").asText()).get("headUrl").asText());
        }
        return f;
    }

    private ObjectNode commentJson(Req r, ObjectNode m) {
        String id = m.get("id").asText();
        ObjectNode o = mapper.createObjectNode();
        String contentId = m.get("contentId").asText();
        o.put("id", id).put("contentId", contentId).put("contentType", type(contents.get(contentId)))
                .put("status", m.get("status").asInt()).put("createTime", m.get("createTime").asLong())
                .put("likeCount", countOf(commentLikes, id)).put("isLike", commentLikes.contains(r.viewer() + "|" + id))
                .put("replyCount", countAlive(comments.values(), x -> id.equals(x.path("topCommentId").asText())))
                .put("sourceId", m.path("sourceId").asText(id))
                .put("isGoodComment", m.path("godType").asInt() > 0);
        o.putObject("statInfo").put("commentId", id).put("contentId", contentId);
        if (m.path("godType").asInt() > 0) {
            o.putObject("godCommentDetail").put("type", m.get("godType").asInt())
                    .put("imgUrl", base + "/media/img/god-" + m.get("godType").asInt() + ".png?w=120&h=60&c=ffca28");
        }
        o.set("author", author(m.get("authorId").asText()));
        putCommentBody(o, m, "");
        String sourceId = m.path("sourceId").asText("");
        if (!sourceId.isEmpty() && comments.containsKey(sourceId)) {
            ObjectNode src = comments.get(sourceId);
            o.set("sourceAuthor", author(src.get("authorId").asText()));
            putCommentBody(o, src, "source");
        }
        return o;
    }

    private void putCommentBody(ObjectNode o, ObjectNode m, String prefix) {
        o.putObject(prefix.isEmpty() ? "textCommentInfo" : prefix + "TextCommentInfo").put("content", m.path("text").asText());
        if (m.has("pictures")) {
            o.putObject(prefix.isEmpty() ? "pictureCommentInfo" : prefix + "PictureCommentInfo").set("pictures", m.get("pictures"));
        }
        if (m.has("videos") && prefix.isEmpty()) {
            o.putObject("videoCommentInfo").set("videos", m.get("videos"));
        }
    }

    private ObjectNode topicJson(Req r, ObjectNode t) {
        ObjectNode o = t.deepCopy();
        o.remove("groupId");
        o.put("fansNum", fans(t)).put("followed", topicFollows.contains(r.viewer() + "|" + t.get("id").asText()));
        return o;
    }

    private ObjectNode groupJson(ObjectNode g) {
        ObjectNode o = mapper.createObjectNode();
        o.put("id", g.get("id").asText()).put("groupName", g.get("groupName").asText());
        return o;
    }

    private ObjectNode messageJson(Req r, ObjectNode n) {
        ObjectNode o = mapper.createObjectNode();
        int eventType = n.get("eventType").asInt();
        ObjectNode from = users.get(n.get("fromUserId").asText());
        ObjectNode c = contents.get(n.get("contentId").asText());
        ObjectNode m = n.hasNonNull("commentId") ? comments.get(n.get("commentId").asText()) : null;
        o.put("id", n.get("id").asText()).put("eventType", eventType).put("createTime", n.get("createTime").asLong())
                .put("status", m != null && !alive(m) ? 2 : 0)
                .put("messageTitle", from.get("nickname").asText() + (eventType == 1 ? " liked your post"
                        : m != null && m.has("sourceId") ? " replied to your comment" : " commented on your post"));
        o.set("fromUser", author(from.get("userId").asText()));
        if (m != null) {
            o.set("messageContent", commentJson(r, m));
            o.put("messageDetail", m.path("text").asText());
        }
        if (m != null && m.has("sourceId")) {
            o.put("attachType", "comment");
            o.set("attachData", commentJson(r, comments.get(m.get("sourceId").asText())));
            o.set("firstComment", commentJson(r, comments.get(m.get("topCommentId").asText())));
        } else {
            o.put("attachType", "content");
            o.set("attachData", feedItem(r, c));
        }
        return o;
    }
}
