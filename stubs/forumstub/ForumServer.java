// Forum stand-in server: a small working replacement for the forum's API that the app talks to at
// base_url (the real forum can't be had here). It keeps users, forums, threads, posts, attachments,
// conversations, alerts and profile walls in memory, starts from a little seed data, and computes
// every answer from that state. It also serves an always-refusing licence-server stand-in under
// /licence/. Run alone with: mvn -q compile exec:java@forum-server
package forumstub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

public class ForumServer {
    public static final int PORT = 8089;
    private static ForumServer running;

    private HttpServer http;
    private final Gson gson = new Gson();
    private String base;

    // ---- state

    /** Every record has an id, counted from 1 for its kind. */
    static class Record {
        int id;
    }

    static class User extends Record {
        String username, email, password, gender, location, avatar = "", token, hash, pushToken;
        List<Integer> ignored = new ArrayList<>();
        Set<Integer> following = new LinkedHashSet<>();
    }

    static class Node extends Record {
        int parent; String type, title, link; boolean postable;
    }

    static class Thread extends Record {
        int nodeId, userId, views; String title, prefix = "", hash; boolean sticky; long created;
        List<Post> posts = new ArrayList<>();
        Map<Integer, Integer> readUpTo = new HashMap<>();
    }

    static class Post extends Record {
        int threadId, userId; String message; long date;
        Set<Integer> likes = new LinkedHashSet<>();
        List<Integer> attachments = new ArrayList<>();
    }

    static class Attachment extends Record {
        int userId; String hash, type, name; byte[] bytes; boolean joined;
    }

    static class Conversation extends Record {
        int starter; String title;
        List<Integer> members = new ArrayList<>();
        List<JsonObject> messages = new ArrayList<>();
        Set<Integer> unread = new LinkedHashSet<>();
    }

    static class Alert extends Record {
        int userId; String type, action, text, avatar; long date; JsonObject content;
    }

    static class ProfilePost extends Record {
        int wallUserId, userId; String message; long date;
        Set<Integer> likes = new LinkedHashSet<>();
        List<Comment> comments = new ArrayList<>();
    }

    static class Comment extends Record {
        int postId, userId; String message; long date;
        Set<Integer> likes = new LinkedHashSet<>();
    }

    private final List<User> users = new ArrayList<>();
    private final List<Node> nodes = new ArrayList<>();
    private final List<Thread> threads = new ArrayList<>();
    private final List<Attachment> attachments = new ArrayList<>();
    private final List<Conversation> conversations = new ArrayList<>();
    private final List<Alert> alerts = new ArrayList<>();
    private final List<ProfilePost> profilePosts = new ArrayList<>();
    private final Map<Integer, List<Integer>> searches = new HashMap<>();
    private final Map<String, Integer> lastIds = new HashMap<>();
    private long clock;

    /** An error answer: the HTTP status and the message the app shows. */
    static class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    // ---- life cycle

    /** Starts the server on the port, or resets the one already running to its seed data. */
    public static synchronized ForumServer start(int port) throws IOException {
        if (running == null || System.getProperties().get("forumstub.http") != running.http) {
            // A server of another class loader (another test sandbox) gives the port up first.
            Object other = System.getProperties().get("forumstub.http");
            if (other instanceof HttpServer) {
                ((HttpServer) other).stop(0);
            }
            running = new ForumServer();
            running.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            running.base = "http://127.0.0.1:" + port + "/";
            running.http.createContext("/", running::handle);
            running.http.start();
            System.getProperties().put("forumstub.http", running.http);
        }
        running.reset();
        return running;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("Forum stand-in listening on " + running.base);
    }

    /** The member's link hash, which the app puts into user links. */
    public synchronized String hashOf(String username) {
        return userNamed(username).hash;
    }

    /** Drops all state and builds the seed again. */
    public synchronized void reset() {
        users.clear(); nodes.clear(); threads.clear(); attachments.clear(); conversations.clear();
        alerts.clear(); profilePosts.clear(); searches.clear(); lastIds.clear();
        clock = System.currentTimeMillis() / 1000 - 7 * 24 * 3600;
        seed();
    }

    private void seed() {
        User alice = addUser("alice", "alice@example.com", "alice123");
        User bob = addUser("bob", "bob@example.com", "bob123");
        User carol = addUser("carol", "carol@example.com", "carol123");
        alice.following.add(bob.id);
        bob.following.add(alice.id);
        carol.following.add(alice.id);
        carol.ignored.add(bob.id);

        Node general = addNode(0, "Category", "General", false);
        Node chat = addNode(general.id, "Forum", "Chat", true);
        Node website = addNode(general.id, "LinkForum", "Website", false);
        website.link = base + "link-forums/" + website.id;
        Node support = addNode(0, "Forum", "Support", true);
        addNode(support.id, "Forum", "Help Desk", true);
        Node archives = addNode(support.id, "Category", "Archives", false);
        addNode(archives.id, "Forum", "Old Threads", false);

        Thread welcome = createThread(alice, chat, "Welcome to the forum", "Hello everyone, [B]welcome[/B]!", UUID.randomUUID().toString(), "");
        welcome.sticky = true;
        User[] posters = {bob, carol, alice};
        for (int i = 1; i < 12; i++) {
            addPost(welcome, posters[i % 3], "Reply number " + i + " to the welcome thread.");
        }
        for (int i = 1; i <= 11; i++) {
            createThread(posters[i % 3], chat, "Topic " + i, "Opening post of topic " + i + ".", UUID.randomUUID().toString(), "");
        }
        createThread(bob, support, "How do I post?", "Where is the new thread button?", UUID.randomUUID().toString(), "");

        Conversation meetup = createConversation(alice, Collections.singletonList(bob), "Meetup", "Shall we meet on Friday?");
        addMessage(meetup, bob, "Friday works for me.");

        ProfilePost hello = addProfilePost(alice, bob, "Hi Alice, nice to see you here!");
        addComment(hello, carol, "Hello from me too.");
    }

    // ---- state changes

    /** Ids count up from 1 for each kind of record, as in the forum's own tables. */
    private int nextId(String kind) {
        int id = lastIds.getOrDefault(kind, 0) + 1;
        lastIds.put(kind, id);
        return id;
    }

    private long now() {
        return ++clock;
    }

    private User addUser(String username, String email, String password) {
        User user = new User();
        user.id = nextId("user");
        user.username = username;
        user.email = email;
        user.password = password;
        user.hash = Integer.toHexString((username + email).hashCode());
        users.add(user);
        return user;
    }

    private Node addNode(int parent, String type, String title, boolean postable) {
        Node node = new Node();
        node.id = nextId("node");
        node.parent = parent;
        node.type = type;
        node.title = title;
        node.postable = postable;
        nodes.add(node);
        return node;
    }

    private Thread createThread(User user, Node node, String title, String message, String hash, String prefix) {
        Thread thread = new Thread();
        thread.id = nextId("thread");
        thread.nodeId = node.id;
        thread.userId = user.id;
        thread.title = title;
        thread.prefix = prefix;
        thread.hash = UUID.randomUUID().toString();
        thread.created = now();
        threads.add(thread);
        Post first = addPost(thread, user, message);
        joinAttachments(first, hash);
        return thread;
    }

    private Post addPost(Thread thread, User user, String message) {
        Post post = new Post();
        post.id = nextId("post");
        post.threadId = thread.id;
        post.userId = user.id;
        post.message = message;
        post.date = now();
        thread.posts.add(post);
        thread.readUpTo.put(user.id, thread.posts.size());
        if (thread.posts.size() > 1 && thread.userId != user.id) {
            alert(thread.userId, user, "post", "reply", user.username + " replied to your thread " + thread.title, postContent(thread, post));
        }
        return post;
    }

    private void joinAttachments(Post post, String hash) {
        for (Attachment attachment : attachments) {
            if (!attachment.joined && attachment.hash.equals(hash) && attachment.userId == post.userId) {
                attachment.joined = true;
                post.attachments.add(attachment.id);
            }
        }
    }

    private void alert(int userId, User actor, String type, String action, String text, JsonObject content) {
        Alert alert = new Alert();
        alert.id = nextId("alert");
        alert.userId = userId;
        alert.type = type;
        alert.action = action;
        alert.text = text;
        alert.avatar = actor.avatar;
        alert.date = now();
        alert.content = content;
        alerts.add(alert);
    }

    private Conversation createConversation(User starter, List<User> recipients, String title, String message) {
        Conversation conversation = new Conversation();
        conversation.id = nextId("conversation");
        conversation.starter = starter.id;
        conversation.title = title;
        conversation.members.add(starter.id);
        for (User recipient : recipients) {
            conversation.members.add(recipient.id);
        }
        conversations.add(conversation);
        addMessage(conversation, starter, message);
        return conversation;
    }

    private JsonObject addMessage(Conversation conversation, User user, String text) {
        JsonObject message = new JsonObject();
        message.addProperty("user_id", user.id);
        message.addProperty("username", user.username);
        message.addProperty("avatar", user.avatar);
        message.addProperty("message", text);
        message.addProperty("message_date", now());
        conversation.messages.add(message);
        conversation.unread.addAll(conversation.members);
        conversation.unread.remove(user.id);
        return message;
    }

    private ProfilePost addProfilePost(User wallOwner, User author, String message) {
        ProfilePost post = new ProfilePost();
        post.id = nextId("profile post");
        post.wallUserId = wallOwner.id;
        post.userId = author.id;
        post.message = message;
        post.date = now();
        profilePosts.add(post);
        if (wallOwner.id != author.id) {
            alert(wallOwner.id, author, "profile_post", "insert", author.username + " posted on your wall", profilePostContent(post));
        }
        return post;
    }

    private Comment addComment(ProfilePost post, User author, String message) {
        Comment comment = new Comment();
        comment.id = nextId("comment");
        comment.postId = post.id;
        comment.userId = author.id;
        comment.message = message;
        comment.date = now();
        post.comments.add(comment);
        if (post.userId != author.id) {
            JsonObject content = new JsonObject();
            content.addProperty("user_id", post.userId);
            content.addProperty("profile_post_id", post.id);
            content.addProperty("username", user(post.userId).username);
            content.addProperty("message", post.message);
            content.addProperty("likes_count", post.likes.size());
            content.addProperty("comment_date", comment.date);
            alert(post.userId, author, "profile_post_comment", "insert", author.username + " commented on your post", content);
        }
        return comment;
    }

    // ---- look-ups

    private User user(int id) {
        return byId(users, id, "member");
    }

    private static <T extends Record> T byId(List<T> records, int id, String what) {
        for (T record : records) {
            if (record.id == id) {
                return record;
            }
        }
        throw new Failure(404, "The requested " + what + " could not be found.");
    }

    private User userNamed(String name) {
        for (User user : users) {
            if (user.username.equalsIgnoreCase(name.trim())) {
                return user;
            }
        }
        return null;
    }

    private Node node(int id) {
        return byId(nodes, id, "forum");
    }

    private Thread thread(int id) {
        return byId(threads, id, "thread");
    }

    private Post post(int id) {
        for (Thread thread : threads) {
            for (Post post : thread.posts) {
                if (post.id == id) {
                    return post;
                }
            }
        }
        throw new Failure(404, "The requested post could not be found.");
    }

    private ProfilePost profilePost(int id) {
        return byId(profilePosts, id, "profile post");
    }

    private Conversation conversation(int id, User member) {
        for (Conversation conversation : conversations) {
            if (conversation.id == id && conversation.members.contains(member.id)) {
                return conversation;
            }
        }
        throw new Failure(404, "The requested conversation could not be found.");
    }

    /** The member whose id and token the request carries; a missing or stale token is refused. */
    private User signedIn(Map<String, String> p, String idKey) {
        String token = p.get("token");
        for (User user : users) {
            if (String.valueOf(user.id).equals(p.get(idKey)) && token != null && token.equals(user.token)) {
                return user;
            }
        }
        throw new Failure(401, "You must be logged in to do that.");
    }

    private User viewer(Map<String, String> p, String idKey) {
        try {
            return signedIn(p, idKey);
        } catch (Failure guest) {
            return null;
        }
    }

    private static int num(Map<String, String> p, String key, int otherwise) {
        String value = p.get(key);
        return value == null || value.isEmpty() ? otherwise : Integer.parseInt(value);
    }

    private static String text(Map<String, String> p, String key) {
        String value = p.get(key);
        if (value == null || value.trim().isEmpty()) {
            throw new Failure(400, "Please enter a valid " + key.replace('_', ' ') + ".");
        }
        return value;
    }

    private static <T> List<T> page(List<T> all, int limit, int page) {
        int from = Math.max(0, (page - 1) * limit);
        return from >= all.size() ? new ArrayList<T>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + limit)));
    }

    // ---- JSON

    private JsonObject userJson(User user, boolean withSession) {
        JsonObject json = new JsonObject();
        json.addProperty("user_id", user.id);
        json.addProperty("username", user.username);
        json.addProperty("avatar", user.avatar);
        json.addProperty("followers_count", followers(user));
        json.addProperty("following_count", user.following.size());
        if (withSession) {
            int likes = 0;
            for (Thread thread : threads) {
                for (Post post : thread.posts) {
                    likes += post.userId == user.id ? post.likes.size() : 0;
                }
            }
            int unread = 0;
            for (Conversation conversation : conversations) {
                unread += conversation.unread.contains(user.id) ? 1 : 0;
            }
            json.addProperty("email", user.email);
            json.addProperty("hash", user.hash);
            json.addProperty("auth_token", user.token);
            json.addProperty("like_count", likes);
            json.addProperty("message_count", unread);
            json.add("ignored", gson.toJsonTree(user.ignored));
        }
        return json;
    }

    private int followers(User user) {
        int count = 0;
        for (User other : users) {
            count += other.following.contains(user.id) ? 1 : 0;
        }
        return count;
    }

    private long lastPostDate(Node node) {
        long last = 0;
        for (Thread thread : threads) {
            if (thread.nodeId == node.id) {
                last = Math.max(last, thread.posts.get(thread.posts.size() - 1).date);
            }
        }
        for (Node child : nodes) {
            if (child.parent == node.id) {
                last = Math.max(last, lastPostDate(child));
            }
        }
        return last;
    }

    private JsonObject nodeJson(Node node, User viewer) {
        JsonObject json = new JsonObject();
        json.addProperty("node_id", node.id);
        json.addProperty("node_type_id", node.type);
        json.addProperty("parent_node_id", node.parent);
        json.addProperty("title", node.title);
        json.addProperty("description", node.link != null ? node.link : "");
        long last = lastPostDate(node);
        json.addProperty("last_post_date", last > 0 ? last : clock);
        if (node.type.equals("Forum")) {
            json.addProperty("can_post_in_forum", viewer != null && node.postable);
        }
        JsonArray children = new JsonArray();
        for (Node child : nodes) {
            if (child.parent == node.id) {
                children.add(nodeJson(child, viewer));
            }
        }
        json.add("children", children);
        return json;
    }

    private JsonObject threadJson(Thread thread) {
        User author = user(thread.userId);
        JsonObject json = new JsonObject();
        json.addProperty("thread_id", thread.id);
        json.addProperty("node_id", thread.nodeId);
        json.addProperty("reply_count", thread.posts.size() - 1);
        json.addProperty("view_count", thread.views);
        json.addProperty("user_id", author.id);
        json.addProperty("title", thread.title);
        json.addProperty("username", author.username);
        json.addProperty("avatar", author.avatar);
        json.addProperty("last_post_date", thread.posts.get(thread.posts.size() - 1).date);
        json.addProperty("post_date", thread.created);
        json.addProperty("sticky", thread.sticky);
        json.addProperty("prefix", thread.prefix);
        return json;
    }

    private JsonObject postJson(Thread thread, Post post) {
        User author = user(post.userId);
        JsonObject json = new JsonObject();
        json.addProperty("post_id", post.id);
        json.addProperty("thread_id", thread.id);
        json.addProperty("reply_count", thread.posts.size() - 1);
        json.addProperty("view_count", thread.views);
        json.addProperty("user_id", author.id);
        json.addProperty("likes", post.likes.size());
        json.addProperty("attach_count", post.attachments.size());
        json.addProperty("message", post.message);
        json.addProperty("username", author.username);
        json.addProperty("avatar", author.avatar);
        json.addProperty("post_date", post.date);
        json.add("like_users", likeUsers(post.likes));
        JsonArray files = new JsonArray();
        for (int id : post.attachments) {
            Attachment attachment = attachment(id);
            JsonObject file = new JsonObject();
            file.addProperty("attachment_id", id);
            file.addProperty("is_video", attachment.type.startsWith("video/"));
            file.addProperty("extension", attachment.name.contains(".") ? attachment.name.substring(attachment.name.lastIndexOf('.') + 1) : "");
            file.addProperty("thumbnail_url", base + "api.php?action=attachment-view&attachment_id=" + id);
            file.addProperty("view_url", base + "api.php?action=attachment-view&attachment_id=" + id);
            files.add(file);
        }
        json.add("attachments", files);
        return json;
    }

    private JsonArray likeUsers(Set<Integer> likes) {
        JsonArray array = new JsonArray();
        for (int id : likes) {
            JsonObject like = new JsonObject();
            like.addProperty("user_id", id);
            array.add(like);
        }
        return array;
    }

    /** What a post alert carries: the thread, and where in it the post stands (from 0). */
    private JsonObject postContent(Thread thread, Post post) {
        JsonObject content = new JsonObject();
        content.addProperty("thread_id", thread.id);
        content.addProperty("title", thread.title);
        content.addProperty("node_title", node(thread.nodeId).title);
        content.addProperty("post_id", post.id);
        content.addProperty("position", thread.posts.indexOf(post));
        return content;
    }

    private JsonObject profilePostContent(ProfilePost post) {
        JsonObject content = new JsonObject();
        content.addProperty("user_id", post.userId);
        content.addProperty("profile_post_id", post.id);
        content.addProperty("username", user(post.userId).username);
        content.addProperty("message", post.message);
        content.addProperty("likes", post.likes.size());
        content.addProperty("post_date", post.date);
        return content;
    }

    private JsonObject profilePostJson(ProfilePost post) {
        User author = user(post.userId);
        JsonObject json = profilePostContent(post);
        json.addProperty("profile_user_id", post.wallUserId);
        json.addProperty("comment_count", post.comments.size());
        json.addProperty("avatar", author.avatar);
        json.addProperty("is_moderated", false);
        json.addProperty("is_deleted", false);
        json.add("like_users", likeUsers(post.likes));
        return json;
    }

    private Attachment attachment(int id) {
        return byId(attachments, id, "attachment");
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject json = new JsonObject();
        json.addProperty("status", 1);
        if (data != null) {
            json.add("data", data);
        }
        return json;
    }

    private static JsonObject liked(boolean liked) {
        JsonObject data = new JsonObject();
        data.addProperty("liked", liked);
        return data;
    }

    private static boolean toggle(Set<Integer> likes, int userId) {
        if (!likes.remove(userId)) {
            likes.add(userId);
            return true;
        }
        return false;
    }

    // ---- requests

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(query, p);
        }
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), p, files);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), p);
        }
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        JsonObject answer;
        try {
            if (path.equals("/licence/authorize")) {
                JsonObject data = new JsonObject();
                data.addProperty("valid", false);
                data.addProperty("message", "This licence key is not valid for " + p.get("domain") + ".");
                answer = ok(data);
            } else if (path.equals("/api.php") && "attachment-view".equals(p.get("action"))) {
                Attachment attachment = attachment(num(p, "attachment_id", 0));
                send(exchange, 200, attachment.type, attachment.bytes);
                return;
            } else if (path.endsWith("/avatars/avatar_l.png")) {
                send(exchange, 200, "image/png", placeholderPng());
                return;
            } else if (path.equals("/api.php")) {
                answer = action(String.valueOf(p.get("action")), p, files);
            } else {
                throw new Failure(404, "Not found.");
            }
        } catch (Failure failure) {
            status = failure.status;
            answer = new JsonObject();
            JsonObject error = new JsonObject();
            error.addProperty("message", failure.getMessage());
            answer.add("error", error);
        } catch (RuntimeException bad) {
            status = 400;
            answer = new JsonObject();
            JsonObject error = new JsonObject();
            error.addProperty("message", "Bad request: " + bad);
            answer.add("error", error);
        }
        send(exchange, status, "application/json; charset=UTF-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject action(String action, Map<String, String> p, Map<String, byte[]> files) {
        switch (action) {
            case "register": {
                String username = text(p, "username");
                String email = text(p, "email");
                for (User user : users) {
                    if (user.username.equalsIgnoreCase(username)) {
                        throw new Failure(400, "Usernames must be unique. The specified username is already in use.");
                    }
                    if (user.email.equalsIgnoreCase(email)) {
                        throw new Failure(400, "Email addresses must be unique. The specified email is already in use.");
                    }
                }
                User user = addUser(username, email, text(p, "password"));
                user.gender = p.get("gender");
                user.location = p.get("location");
                return ok(null);
            }
            case "login": {
                User user = userNamed(text(p, "username"));
                if (user == null) {
                    throw new Failure(400, "The requested user '" + p.get("username") + "' could not be found.");
                }
                if (!user.password.equals(p.get("password"))) {
                    throw new Failure(400, "Incorrect password. Please try again.");
                }
                user.token = UUID.randomUUID().toString();
                return ok(userJson(user, true));
            }
            case "user":
                return ok(userJson(signedIn(p, "user_id"), true));
            case "logout":
                signedIn(p, "user_id").token = null;
                return ok(null);
            case "push-token":
                signedIn(p, "user_id").pushToken = text(p, "push_token");
                return ok(null);
            case "forums": {
                User viewer = viewer(p, "user_id");
                JsonArray tree = new JsonArray();
                for (Node node : nodes) {
                    if (node.parent == 0) {
                        tree.add(nodeJson(node, viewer));
                    }
                }
                return ok(tree);
            }
            case "threads": {
                Node node = node(num(p, "node_id", 0));
                List<Thread> list = new ArrayList<>();
                for (Thread thread : threads) {
                    if (thread.nodeId == node.id) {
                        list.add(thread);
                    }
                }
                list.sort(Comparator.comparing((Thread t) -> !t.sticky)
                        .thenComparing(t -> -t.posts.get(t.posts.size() - 1).date));
                JsonObject data = new JsonObject();
                data.addProperty("total_threads", list.size());
                JsonArray rows = new JsonArray();
                for (Thread thread : page(list, num(p, "limit", 10), num(p, "page", 1))) {
                    rows.add(threadJson(thread));
                }
                data.add("threads", rows);
                data.add("children", nodeJson(node, viewer(p, "visitor_id")).get("children"));
                return ok(data);
            }
            case "create-thread": {
                User user = signedIn(p, "user_id");
                Node node = node(num(p, "node_id", 0));
                if (!node.type.equals("Forum") || !node.postable) {
                    throw new Failure(403, "You may not post threads in this forum.");
                }
                Thread thread = createThread(user, node, text(p, "title"), text(p, "message"), String.valueOf(p.get("hash")), String.valueOf(p.getOrDefault("prefix", "")));
                return ok(threadJson(thread));
            }
            case "recent": {
                User user = signedIn(p, "user_id");
                int searchId = num(p, "search_id", 0);
                List<Integer> ids = searches.get(searchId);
                if (ids == null) {
                    List<Thread> list = new ArrayList<>(threads);
                    boolean byCreation = num(p, "mode", 0) == 0;
                    list.sort(Comparator.comparing((Thread t) -> -(byCreation ? t.created : t.posts.get(t.posts.size() - 1).date)));
                    ids = new ArrayList<>();
                    for (Thread thread : list) {
                        ids.add(thread.id);
                    }
                    searchId = nextId("search");
                    searches.put(searchId, ids);
                }
                List<Integer> rows = page(ids, num(p, "limit", 10), num(p, "page", 1));
                if (rows.isEmpty()) {
                    throw new Failure(404, "No results found.");
                }
                JsonObject data = new JsonObject();
                data.addProperty("search_id", searchId);
                JsonArray list = new JsonArray();
                for (int id : rows) {
                    list.add(threadJson(thread(id)));
                }
                data.add("threads", list);
                return ok(data);
            }
            case "posts": {
                Thread thread = thread(num(p, "thread_id", 0));
                User viewer = viewer(p, "user_id");
                int limit = num(p, "limit", 10);
                int total = thread.posts.size();
                int lastPage = Math.max(1, (total + limit - 1) / limit);
                int firstUnread = 0;
                int page;
                if (p.containsKey("page")) {
                    page = Math.min(num(p, "page", 1), lastPage);
                } else if (viewer != null && thread.readUpTo.getOrDefault(viewer.id, 0) < total) {
                    firstUnread = thread.readUpTo.getOrDefault(viewer.id, 0) + 1;
                    page = (firstUnread + limit - 1) / limit;
                } else {
                    page = viewer == null ? 1 : lastPage;
                }
                thread.views++;
                if (viewer != null) {
                    thread.readUpTo.put(viewer.id, Math.max(thread.readUpTo.getOrDefault(viewer.id, 0), Math.min(total, page * limit)));
                }
                JsonObject data = new JsonObject();
                data.addProperty("page", page);
                data.addProperty("totalPosts", total);
                data.addProperty("firstUnreadPostPosition", firstUnread);
                JsonObject params = new JsonObject();
                params.addProperty("hash", thread.hash);
                data.add("attachmentParams", params);
                JsonArray rows = new JsonArray();
                for (Post post : page(thread.posts, limit, page)) {
                    rows.add(postJson(thread, post));
                }
                data.add("posts", rows);
                return ok(data);
            }
            case "reply": {
                User user = signedIn(p, "user_id");
                Thread thread = thread(num(p, "thread_id", 0));
                Post post = addPost(thread, user, text(p, "message"));
                joinAttachments(post, String.valueOf(p.get("hash")));
                return ok(null);
            }
            case "like-post": {
                User user = signedIn(p, "user_id");
                Post post = post(num(p, "post_id", 0));
                boolean liked = toggle(post.likes, user.id);
                if (liked && post.userId != user.id) {
                    Thread thread = thread(post.threadId);
                    alert(post.userId, user, "post", "like", user.username + " liked your post in " + thread.title, postContent(thread, post));
                }
                return ok(liked(liked));
            }
            case "upload": {
                User user = signedIn(p, "user_id");
                byte[] bytes = files.get("upload");
                if (bytes == null || bytes.length == 0) {
                    throw new Failure(400, "Please upload a file.");
                }
                Attachment attachment = new Attachment();
                attachment.id = nextId("attachment");
                attachment.userId = user.id;
                attachment.hash = text(p, "hash");
                attachment.name = p.getOrDefault("upload.filename", "upload");
                attachment.type = p.getOrDefault("upload.type", "application/octet-stream");
                attachment.bytes = bytes;
                attachments.add(attachment);
                JsonObject data = new JsonObject();
                data.addProperty("attachment_id", attachment.id);
                return ok(data);
            }
            case "conversations": {
                User user = signedIn(p, "user_id");
                List<Conversation> mine = new ArrayList<>();
                for (Conversation conversation : conversations) {
                    if (conversation.members.contains(user.id)) {
                        mine.add(0, conversation);
                    }
                }
                JsonArray rows = new JsonArray();
                for (Conversation conversation : page(mine, num(p, "limit", 10), num(p, "page", 1))) {
                    rows.add(conversationJson(conversation, user));
                }
                JsonObject data = new JsonObject();
                data.add("conversations", rows);
                return ok(data);
            }
            case "messages": {
                User user = signedIn(p, "user_id");
                Conversation conversation = conversation(num(p, "conversation_id", 0), user);
                conversation.unread.remove(user.id);
                List<JsonObject> newestFirst = new ArrayList<>(conversation.messages);
                Collections.reverse(newestFirst);
                JsonObject data = new JsonObject();
                data.add("messages", gson.toJsonTree(page(newestFirst, num(p, "limit", 10), num(p, "page", 1))));
                return ok(data);
            }
            case "conversation-reply": {
                User user = signedIn(p, "user_id");
                Conversation conversation = conversation(num(p, "conversation_id", 0), user);
                return ok(addMessage(conversation, user, text(p, "message")));
            }
            case "create-conversation": {
                User user = signedIn(p, "user_id");
                List<User> recipients = new ArrayList<>();
                List<String> unknown = new ArrayList<>();
                for (String name : text(p, "recipients").split(",")) {
                    User recipient = userNamed(name);
                    if (recipient == null) {
                        unknown.add(name.trim());
                    } else if (recipient.id != user.id) {
                        recipients.add(recipient);
                    }
                }
                if (!unknown.isEmpty()) {
                    throw new Failure(400, "The following recipients could not be found: " + String.join(", ", unknown) + ".");
                }
                if (recipients.isEmpty()) {
                    throw new Failure(400, "Please enter at least one valid recipient.");
                }
                Conversation conversation = createConversation(user, recipients, text(p, "title"), text(p, "message"));
                return ok(conversationJson(conversation, user));
            }
            case "notifications": {
                User user = signedIn(p, "user_id");
                List<Alert> mine = new ArrayList<>();
                for (Alert alert : alerts) {
                    if (alert.userId == user.id) {
                        mine.add(0, alert);
                    }
                }
                JsonArray rows = new JsonArray();
                for (Alert alert : page(mine, num(p, "limit", 10), num(p, "page", 1))) {
                    JsonObject json = new JsonObject();
                    json.addProperty("alert_id", alert.id);
                    json.addProperty("content_type", alert.type);
                    json.addProperty("action", alert.action);
                    json.addProperty("event_date", alert.date);
                    json.add("content", alert.content);
                    json.addProperty("title", alert.text);
                    json.addProperty("avatar", alert.avatar);
                    rows.add(json);
                }
                JsonObject data = new JsonObject();
                data.add("alerts", rows);
                return ok(data);
            }
            case "profile-posts": {
                User owner = user(num(p, "user_id", 0));
                List<ProfilePost> wall = new ArrayList<>();
                for (ProfilePost post : profilePosts) {
                    if (post.wallUserId == owner.id) {
                        wall.add(0, post);
                    }
                }
                JsonArray rows = new JsonArray();
                for (ProfilePost post : page(wall, num(p, "limit", 10), num(p, "page", 1))) {
                    rows.add(profilePostJson(post));
                }
                return ok(rows);
            }
            case "create-profile-post": {
                User author = signedIn(p, "visitor_id");
                addProfilePost(user(num(p, "user_id", 0)), author, text(p, "message"));
                return ok(null);
            }
            case "like-profile-post": {
                User user = signedIn(p, "visitor_id");
                return ok(liked(toggle(profilePost(num(p, "profile_post_id", 0)).likes, user.id)));
            }
            case "profile-post-comments": {
                User viewer = viewer(p, "visitor_id");
                ProfilePost post = profilePost(num(p, "profile_post_id", 0));
                JsonArray rows = new JsonArray();
                for (Comment comment : page(post.comments, num(p, "limit", 10), num(p, "page", 1))) {
                    User author = user(comment.userId);
                    JsonObject json = new JsonObject();
                    json.addProperty("profile_post_comment_id", comment.id);
                    json.addProperty("profile_post_id", post.id);
                    json.addProperty("user_id", author.id);
                    json.addProperty("likes_count", comment.likes.size());
                    json.addProperty("comment_date", comment.date);
                    json.addProperty("message", comment.message);
                    json.addProperty("username", author.username);
                    json.addProperty("avatar", author.avatar);
                    json.addProperty("liked", viewer != null && comment.likes.contains(viewer.id));
                    rows.add(json);
                }
                JsonObject data = new JsonObject();
                data.add("comments", rows);
                return ok(data);
            }
            case "profile-post-comment": {
                User author = signedIn(p, "visitor_id");
                addComment(profilePost(num(p, "profile_post_id", 0)), author, text(p, "message"));
                JsonObject data = new JsonObject();
                data.addProperty("message", "Comment posted.");
                return ok(data);
            }
            case "like-profile-post-comment": {
                User user = signedIn(p, "visitor_id");
                int id = num(p, "profile_post_comment_id", 0);
                for (Comment comment : profilePost(num(p, "profile_post_id", 0)).comments) {
                    if (comment.id == id) {
                        return ok(liked(toggle(comment.likes, user.id)));
                    }
                }
                throw new Failure(404, "The requested comment could not be found.");
            }
            case "user-details":
                return ok(userJson(user(num(p, "user_id", 0)), false));
            default:
                throw new Failure(404, "Unknown action " + action + ".");
        }
    }

    private JsonObject conversationJson(Conversation conversation, User viewer) {
        User starter = user(conversation.starter);
        JsonObject json = new JsonObject();
        json.addProperty("conversation_id", conversation.id);
        json.addProperty("user_id", starter.id);
        json.addProperty("reply_count", conversation.messages.size() - 1);
        json.addProperty("is_unread", conversation.unread.contains(viewer.id));
        json.addProperty("title", conversation.title);
        json.addProperty("username", starter.username);
        json.addProperty("last_message_date", conversation.messages.get(conversation.messages.size() - 1).get("message_date").getAsLong());
        json.addProperty("avatar", starter.avatar);
        return json;
    }

    // ---- HTTP plumbing

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** Text parts go into the fields; a file part's bytes into files, its name and type into fields. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> fields, Map<String, byte[]> files) {
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : raw.split("--" + boundary.replace("\"", ""))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String content = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            String name = between(headers, "name=\"", "\"");
            String filename = between(headers, "filename=\"", "\"");
            if (filename != null) {
                files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
                fields.put(name + ".filename", filename);
                String type = between(headers, "Content-Type: ", "\r\n");
                if (type != null) {
                    fields.put(name + ".type", type);
                }
            } else if (name != null) {
                fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String between(String text, String start, String end) {
        int from = text.indexOf(start);
        if (from < 0) {
            return null;
        }
        from += start.length();
        int to = text.indexOf(end, from);
        return to < 0 ? text.substring(from) : text.substring(from, to);
    }

    private static byte[] placeholderPng() throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, 0x9E9E9E);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
