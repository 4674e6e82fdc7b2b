/*
 * Stand-in for the app's API server, which can't be had here: a small working HTTP server (JDK
 * com.sun.net.httpserver + Gson) answering the calls of Retrofit/ApiService under /api/, computed
 * from in-memory data seeded from seed.json beside this class. Alone: java -Dport=8080 ...ApiServer
 */
package com.privira.dramakoreasubtitleindonesia.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

public class ApiServer {
    static class Post { int post_id; String post_title, title, post_image, post_years, post_content, category; int view, favorite, comment; }
    static class Link { String title, source, url; }
    static class Episode { int episode_id; String episode; List<Link> download = new ArrayList<>(), streaming = new ArrayList<>(); }
    static class Media { List<Link> download = new ArrayList<>(), streaming = new ArrayList<>(); List<Episode> episode = new ArrayList<>(); }
    static class User { String email, password, name, image, token; }
    static class Comment { int comment_id; String comment_date, comment_content, user_nicename, user_image; }
    static class Channel { String title, image, url; }
    static class Seed {
        String api_key; List<User> users; List<Post> posts; List<Channel> tvonline;
        Map<Integer, Media> media; Map<Integer, List<Comment>> comments;
    }

    static final int PAGE = 20;
    static final List<String> CALLS = Arrays.asList("GET post/home", "GET post/category/*", "GET post/detail/*",
            "POST tvonline", "POST user/login", "POST user/register", "POST user/save", "POST user/reset",
            "GET comment/post/*", "POST comment/save", "POST favorite/save");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Seed db;
    private int lastCommentId;
    private HttpServer http;
    private ExecutorService pool;

    private ApiServer() throws IOException {
        try (Reader r = new InputStreamReader(ApiServer.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            db = gson.fromJson(r, Seed.class);
        }
        for (Post p : db.posts) {
            if (p.title == null) p.title = p.post_title;
            p.comment = db.comments.getOrDefault(p.post_id, Collections.emptyList()).size();
        }
        for (List<Comment> list : db.comments.values())
            for (Comment c : list) lastCommentId = Math.max(lastCommentId, c.comment_id);
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free port. */
    public static ApiServer start(int port) throws IOException {
        ApiServer s = new ApiServer();
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/api/", s::handle);
        s.pool = Executors.newCachedThreadPool();
        s.http.setExecutor(s.pool);
        s.http.start();
        return s;
    }

    public int getPort() { return http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        pool.shutdown();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("http://127.0.0.1:" + start(Integer.getInteger("port", 8080)).getPort() + "/api/");
    }

    private void handle(HttpExchange ex) throws IOException {
        String body;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8))) {
            body = in.lines().collect(Collectors.joining("\n"));
        }
        String json = answer(ex.getRequestMethod(), ex.getRequestURI().getPath().substring(5).split("/"),
                form(ex.getRequestURI().getRawQuery()), form(body), ex.getRequestHeaders());
        byte[] out = (json == null ? "{\"status\":false,\"message\":\"Not found\"}" : json).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(json == null ? 404 : 200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private synchronized String answer(String method, String[] s, Map<String, String> q, Map<String, String> f, Headers h) {
        String call = method + " " + s[0] + (s.length > 1 ? "/" + s[1] : "") + (s.length > 2 ? "/*" : "");
        if (s.length > 3 || !CALLS.contains(call)) return null;
        if (!db.api_key.equals(h.getFirst("api_key"))) return json(result(false, "Invalid api_key"));
        User me = null;
        for (User u : db.users) if (u.token != null && u.token.equals(h.getFirst("token"))) me = u;
        int id = num(s.length > 2 ? s[2] : f.get("post_id"), -1);
        Post post = null;
        for (Post p : db.posts) if (p.post_id == id) post = p;
        Map<String, Object> r;
        switch (call) {
            case "GET post/home":
            case "GET post/category/*":
                String search = q.getOrDefault("search", "").toLowerCase(Locale.ROOT);
                return json(page(db.posts.stream()
                        .filter(p -> s.length < 3 || s[2].equals(p.category))
                        .filter(p -> p.title.toLowerCase(Locale.ROOT).contains(search)
                                || p.post_title.toLowerCase(Locale.ROOT).contains(search))
                        .sorted(Comparator.comparingInt((Post p) -> p.post_id).reversed())
                        .collect(Collectors.toList()), q, "data"));
            case "GET post/detail/*":
                if (post == null) return json(result(false, "Post not found"));
                post.view++;
                Media m = db.media.getOrDefault(id, new Media());
                r = result(true, "Detail of " + post.post_title);
                r.put("detail", post);
                r.put("download", m.download);
                r.put("streaming", m.streaming);
                r.put("episode", m.episode);
                return json(r);
            case "POST tvonline":
                r = result(true, db.tvonline.size() + " channels");
                r.put("data", db.tvonline);
                return json(r);
            case "POST user/login":
                if (!f.getOrDefault("id_token", "").isEmpty())
                    return json(result(false, "Google tokens can't be verified by the stand-in server; sign in with email and password"));
                User found = byEmail(f.get("email"));
                if (found == null || !found.password.equals(f.get("password")))
                    return json(result(false, "Wrong email or password"));
                return json(user(found, "Login successful"));
            case "POST user/register":
                String email = f.getOrDefault("email", "").trim(), password = f.getOrDefault("password", "");
                if (email.isEmpty() || password.isEmpty()) return json(result(false, "Email and password are required"));
                if (byEmail(email) != null) return json(result(false, "Email " + email + " is already registered"));
                User u = new User();
                u.email = email;
                u.password = password;
                u.name = f.getOrDefault("name", "");
                u.token = UUID.randomUUID().toString();
                db.users.add(u);
                return json(user(u, "Registration successful"));
            case "POST user/save":
                if (me == null) return json(result(false, "Unknown token, please sign in again"));
                me.name = f.getOrDefault("name", "");
                return json(user(me, "Profile updated"));
            case "POST user/reset":
                User known = byEmail(f.get("email"));
                if (known == null) return json(result(false, "Email not registered"));
                return json(result(true, "Password reset requested for " + known.email + " (the stand-in sends no mail)"));
            case "GET comment/post/*":
                if (id != 0 && post == null) return json(result(false, "Post not found"));
                List<Comment> all = new ArrayList<>(db.comments.getOrDefault(id, Collections.emptyList()));
                all.sort(Comparator.comparingInt((Comment c) -> c.comment_id).reversed());
                return json(page(all, q, "comment"));
            case "POST comment/save":
                if (me == null) return json(result(false, "Please sign in to comment"));
                String text = f.getOrDefault("comment", "");
                if (text.trim().isEmpty()) return json(result(false, "Comment is empty"));
                if (id != 0 && post == null) return json(result(false, "Post not found"));
                Comment c = new Comment();
                c.comment_id = ++lastCommentId;
                c.comment_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                c.comment_content = text;
                c.user_nicename = me.name;
                c.user_image = me.image;
                db.comments.computeIfAbsent(id, k -> new ArrayList<>()).add(c);
                if (post != null) post.comment++;
                r = result(true, "Comment saved");
                r.put("comment", Collections.singletonList(c));
                return json(r);
            default: // POST favorite/save
                if (post == null) return json(result(false, "Post not found"));
                post.favorite++;
                r = result(true, post.post_title + " saved to favorite");
                r.put("detail", post);
                return json(r);
        }
    }

    private String json(Object o) { return gson.toJson(o); }

    private static Map<String, Object> result(boolean status, String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("status", status);
        r.put("message", message);
        return r;
    }

    private static Map<String, Object> page(List<?> all, Map<String, String> q, String key) {
        long page = Math.max(1, num(q.get("page"), 1)), from = Math.min(all.size(), (page - 1) * PAGE);
        List<?> items = all.subList((int) from, (int) Math.min(all.size(), from + PAGE));
        Map<String, Object> r = result(true, items.isEmpty() ? (page == 1 ? "Nothing found" : "No more data") : "Page " + page + ", " + items.size() + " of " + all.size());
        r.put(key, items);
        return r;
    }

    private static Map<String, Object> user(User u, String message) {
        Map<String, Object> r = result(true, message);
        r.put("token", u.token);
        r.put("email", u.email);
        r.put("name", u.name);
        r.put("image", u.image);
        return r;
    }

    private User byEmail(String email) {
        for (User u : db.users) if (u.email.equalsIgnoreCase(email == null ? "" : email.trim())) return u;
        return null;
    }

    private static int num(String s, int otherwise) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static Map<String, String> form(String raw) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (raw != null && !raw.isEmpty()) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }
}
