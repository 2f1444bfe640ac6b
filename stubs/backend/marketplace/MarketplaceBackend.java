// Stand-in for the app's PHP backend (which can't be had here): a small in-memory HTTP server
// serving the endpoints the app calls; see README.
package marketplace;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.*;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class MarketplaceBackend {
    private static final int PAGE_SIZE = 10;
    private static final int MAX_IMAGES = 4;
    private static final String NO_IMAGE = "no_image";

    private static final class User {
        final String id;
        String hotline, city, country;
        final List<String> saved = new ArrayList<>(); // item ids, oldest save first
        User(String id) { this.id = id; }
    }

    private static final class Item {
        final String id, owner;
        String title, description, currency, price, city, country;
        List<Integer> images = new ArrayList<>();
        final Set<String> likes = new HashSet<>();
        int views;
        Item(String id, String owner) { this.id = id; this.owner = owner; }
    }

    private record Reply(String type, byte[] body) {}

    private final HttpServer server;
    private final ExecutorService executor;
    private final Object lock = new Object();
    private final Map<String, String> userIdBySid = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Item> items = new LinkedHashMap<>(); // oldest first
    private final Map<Integer, byte[]> images = new HashMap<>();
    private int nextUserId = 1, nextItemId = 1, nextImageId = 1;

    private MarketplaceBackend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "marketplace-backend");
            t.setDaemon(true); // so a JVM that never calls stop() can still exit
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        // The server's dispatcher thread takes its daemon flag from the thread that starts it.
        try {
            executor.submit(server::start).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted while starting", e);
        } catch (ExecutionException e) {
            throw new IOException("could not start", e.getCause());
        }
    }

    public static MarketplaceBackend start(int port) throws IOException { return new MarketplaceBackend(port); }

    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/"; }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        MarketplaceBackend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(backend.url());
        Thread.currentThread().join();
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            parseForm(new String(ex.getRequestBody().readAllBytes(), UTF_8), p);
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null || host.isBlank()) host = "127.0.0.1:" + server.getAddress().getPort();
            Reply reply;
            try {
                synchronized (lock) {
                    reply = route(ex.getRequestURI().getPath(), p, "http://" + host + "/images/");
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(ex, 500, "text/plain", "SERVER_ERROR".getBytes(UTF_8));
                return;
            }
            if (reply == null) send(ex, 404, "text/plain", "NOT_FOUND".getBytes(UTF_8));
            else send(ex, 200, reply.type(), reply.body());
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            try {
                into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            } catch (IllegalArgumentException e) {
                // a malformed %-escape: skip that field
            }
        }
    }

    private Reply route(String path, Map<String, String> p, String imageBase) {
        if (path.startsWith("/images/")) return image(path);
        return switch (path) {
            case "/user/agent.authentication.php" -> authenticate(p);
            case "/user/agent.registration.php" -> register(p);
            case "/user/process.user.update.php" -> updateUser(p);
            case "/newsfeed.php" -> newsfeed(p, imageBase);
            case "/saved.items.php" -> savedItems(p, imageBase);
            case "/process.like.post.php" -> like(p);
            case "/process.save.post.php" -> save(p);
            case "/process.unsave.item.php" -> unsave(p);
            case "/item.php" -> item(p, imageBase);
            case "/process.item.update.php" -> updateItem(p);
            case "/process.item.delete.php" -> deleteItem(p);
            case "/myitems.php" -> myItems(p, imageBase);
            case "/search.php" -> search(p, imageBase);
            case "/library/process.new.item.php" -> newItem(p);
            case "/library/process_update_item_image_main.php" -> updateMainImage(p);
            case "/library/process_update_item_image_extra.php" -> updateExtraImages(p);
            case "/library/process.image.php" -> addImage(p);
            default -> null;
        };
    }

    // ---- users ----

    private Reply authenticate(Map<String, String> p) {
        String sid = p.get("sid");
        if (blank(sid)) return code("ERROR");
        String id = userIdBySid.get(sid);
        if (id == null) return code("AGENT_VOID");
        return json(obj("response_code", "SUCCESS", "myuserID", id));
    }

    private Reply register(Map<String, String> p) {
        String sid = p.get("sid");
        if (blank(sid)) return code("ERROR");
        String id = userIdBySid.computeIfAbsent(sid, s -> {
            User u = new User(String.valueOf(nextUserId++));
            users.put(u.id, u);
            return u.id;
        });
        return json(obj("response_code", "SUCCESS", "myuserID", id));
    }

    private Reply updateUser(Map<String, String> p) {
        User u = users.get(p.get("userID"));
        if (u == null) return msg("ERROR_USER_VOID");
        String detail = p.get("userDetail");
        if (detail == null) return msg("ERROR");
        switch (String.valueOf(p.get("opCode"))) {
            case "UPDATE_HOTLINE" -> u.hotline = detail;
            case "UPDATE_CITY" -> u.city = detail;
            case "UPDATE_COUNTRY" -> u.country = detail;
            default -> { return msg("ERROR"); }
        }
        return msg("SUCCESS");
    }

    // ---- lists ----

    private Reply newsfeed(Map<String, String> p, String base) {
        String userId = p.get("userID"), city = p.get("localeCity"), country = p.get("localeCountry");
        List<Object> rows = new ArrayList<>();
        for (Item it : page(newestFirst(i -> matches(country, "worldwide", i.country) && matches(city, "any", i.city)), p)) {
            rows.add(obj("itemID", it.id, "title", it.title, "price", price(it), "location", location(it),
                    "totalLikes", it.likes.size(), "itemImage", firstImageUrl(it, base), "hotline", hotline(it),
                    "userLikesThis", it.likes.contains(userId), "userSavedThis", isSaved(userId, it)));
        }
        return json(obj("news_feed_results", rows));
    }

    private Reply savedItems(Map<String, String> p, String base) {
        User u = users.get(p.get("userID"));
        List<Item> saved = new ArrayList<>();
        if (u != null) for (String id : u.saved) saved.add(items.get(id));
        Collections.reverse(saved);
        List<Object> rows = new ArrayList<>();
        for (Item it : page(saved, p)) rows.add(summary(it, base));
        return json(obj("saved_items_results", rows));
    }

    private Reply myItems(Map<String, String> p, String base) {
        String userId = p.get("userID");
        List<Object> rows = new ArrayList<>();
        for (Item it : page(newestFirst(i -> i.owner.equals(userId)), p)) {
            rows.add(obj("itemID", it.id, "title", it.title, "price", it.price, "totalViews", it.views,
                    "itemImage", firstImageUrl(it, base)));
        }
        return json(obj("my_items_results", rows));
    }

    private Reply search(Map<String, String> p, String base) {
        String q = p.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
        List<Object> rows = new ArrayList<>();
        Predicate<String> holds = s -> s != null && s.toLowerCase(Locale.ROOT).contains(q);
        for (Item it : page(newestFirst(i -> holds.test(i.title) || holds.test(i.description)), p)) {
            rows.add(summary(it, base));
        }
        return json(obj("item_search_results", rows));
    }

    private Map<String, Object> summary(Item it, String base) {
        return obj("itemID", it.id, "title", it.title, "price", price(it), "location", location(it),
                "itemImage", firstImageUrl(it, base));
    }

    private List<Item> newestFirst(Predicate<Item> filter) {
        List<Item> out = new ArrayList<>();
        for (Item it : items.values()) if (filter.test(it)) out.add(it);
        Collections.reverse(out);
        return out;
    }

    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int group;
        try {
            group = Math.max(0, Integer.parseInt(p.getOrDefault("group_no", "0").trim()));
        } catch (NumberFormatException e) {
            group = 0;
        }
        long from = (long) group * PAGE_SIZE;
        if (from >= all.size()) return List.of();
        return all.subList((int) from, (int) Math.min(all.size(), from + PAGE_SIZE));
    }

    private static boolean matches(String filter, String anyValue, String value) {
        if (blank(filter) || filter.trim().equalsIgnoreCase(anyValue) || filter.trim().equals("null")) return true;
        return value != null && filter.trim().equalsIgnoreCase(value.trim());
    }

    // ---- likes, saves ----

    private Reply like(Map<String, String> p) {
        User u = users.get(p.get("userID"));
        Item it = items.get(p.get("postID"));
        if (u == null || it == null) return text("ERROR");
        it.likes.add(u.id);
        return text("SUCCESS");
    }

    private Reply save(Map<String, String> p) {
        User u = users.get(p.get("userID"));
        Item it = items.get(p.get("postID"));
        if (u == null || it == null) return code("ERROR");
        if (!u.saved.contains(it.id)) u.saved.add(it.id);
        return code("SUCCESS");
    }

    private Reply unsave(Map<String, String> p) {
        User u = users.get(p.get("userID"));
        Item it = items.get(p.get("itemID"));
        if (u == null || it == null) return code("ERROR");
        u.saved.remove(it.id);
        return code("SUCCESS");
    }

    // ---- items ----

    private Reply item(Map<String, String> p, String base) {
        Item it = items.get(p.get("itemID"));
        if (it == null) return msg("ITEM_VOID");
        String userId = p.get("userID");
        boolean owner = it.owner.equals(userId);
        if (!owner) it.views++;
        Map<String, Object> data = obj("title", it.title, "description", it.description, "location", location(it),
                "price", price(it), "totalLikes", it.likes.size(), "hotline", hotline(it), "userIsOwner", owner,
                "userLikesThis", it.likes.contains(userId), "userSavedThis", isSaved(userId, it),
                "totalImages", it.images.size());
        for (int i = 0; i < MAX_IMAGES; i++) {
            data.put("image_" + (i + 1), i < it.images.size() ? base + it.images.get(i) + ".jpg" : NO_IMAGE);
        }
        return json(obj("response_msg", "SUCCESS", "arr_item_data", List.of(data)));
    }

    private Reply newItem(Map<String, String> p) {
        User u = users.get(p.get("userID"));
        String title = p.get("title");
        if (u == null || blank(title)) return code("ERROR");
        Item it = new Item(String.valueOf(nextItemId++), u.id);
        it.title = title;
        it.description = p.getOrDefault("description", "");
        it.currency = p.getOrDefault("currency", "");
        it.price = p.getOrDefault("price", "");
        it.city = p.getOrDefault("localeCity", "");
        it.country = p.getOrDefault("localeCountry", "");
        for (String field : new String[] {"image", "image2", "image3", "image4"}) {
            byte[] bytes = decodeImage(p.get(field));
            if (bytes != null) it.images.add(storeImage(bytes));
        }
        items.put(it.id, it);
        return json(obj("response_code", "SUCCESS", "newItemID", it.id));
    }

    private Reply updateItem(Map<String, String> p) {
        Item it = items.get(p.get("itemID"));
        String detail = p.get("itemDetails");
        if (it == null || detail == null) return code("ERROR");
        switch (String.valueOf(p.get("opCode"))) {
            case "edit_title" -> {
                if (blank(detail)) return code("ERROR");
                it.title = detail;
            }
            case "edit_desc" -> it.description = detail;
            case "edit_price" -> {
                String price = detail.trim();
                if (!it.currency.isEmpty() && price.startsWith(it.currency)) {
                    price = price.substring(it.currency.length()).trim();
                }
                it.price = price;
            }
            default -> { return code("ERROR"); }
        }
        return code("SUCCESS");
    }

    private Reply deleteItem(Map<String, String> p) {
        Item it = items.remove(p.get("itemID"));
        if (it == null) return code("ERROR");
        for (User u : users.values()) u.saved.remove(it.id);
        setImages(it, new ArrayList<>());
        return code("SUCCESS");
    }

    private static String price(Item it) { return (it.currency + " " + it.price).trim(); }

    private static String location(Item it) {
        if (blank(it.city)) return it.country;
        if (blank(it.country)) return it.city;
        return it.city + ", " + it.country;
    }

    private String hotline(Item it) {
        User owner = users.get(it.owner);
        return owner == null || owner.hotline == null ? "" : owner.hotline;
    }

    private boolean isSaved(String userId, Item it) {
        User u = users.get(userId);
        return u != null && u.saved.contains(it.id);
    }

    // ---- images ----

    private Reply updateMainImage(Map<String, String> p) {
        Item it = items.get(p.get("itemID"));
        byte[] bytes = decodeImage(p.get("image"));
        if (it == null || bytes == null) return text("UPLOAD_ERROR");
        List<Integer> list = new ArrayList<>(it.images);
        if (list.isEmpty()) list.add(storeImage(bytes));
        else list.set(0, storeImage(bytes));
        setImages(it, list);
        return text("UPLOAD_SUCCESS");
    }

    private Reply updateExtraImages(Map<String, String> p) {
        Item it = items.get(p.get("itemID"));
        if (it == null) return text("UPLOAD_ERROR");
        List<byte[]> extras = new ArrayList<>();
        for (String field : new String[] {"image2", "image3", "image4"}) {
            String value = p.get(field);
            if (value == null || value.trim().equals(NO_IMAGE)) continue;
            byte[] bytes = decodeImage(value);
            if (bytes == null) return text("UPLOAD_ERROR");
            extras.add(bytes);
        }
        List<Integer> list = new ArrayList<>(it.images.subList(0, Math.min(1, it.images.size())));
        for (byte[] bytes : extras) list.add(storeImage(bytes));
        setImages(it, list);
        return text("UPLOAD_SUCCESS");
    }

    private Reply addImage(Map<String, String> p) {
        Item it = items.get(p.get("itemID"));
        byte[] bytes = decodeImage(p.get("image"));
        if (it == null || bytes == null) return text("UPLOAD_ERROR");
        boolean main = "yes".equalsIgnoreCase(String.valueOf(p.get("isMainImage")).trim());
        if (!main && it.images.size() >= MAX_IMAGES) return text("UPLOAD_ERROR");
        List<Integer> list = main ? new ArrayList<>() : new ArrayList<>(it.images);
        list.add(storeImage(bytes));
        setImages(it, list);
        return text("UPLOAD_SUCCESS");
    }

    private Reply image(String path) {
        String name = path.substring("/images/".length());
        if (!name.endsWith(".jpg")) return null;
        try {
            byte[] bytes = images.get(Integer.parseInt(name.substring(0, name.length() - 4)));
            return bytes == null ? null : new Reply("image/jpeg", bytes);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The bytes of a Base64 image field, or null when absent, "no_image", empty or undecodable. */
    private static byte[] decodeImage(String base64) {
        if (blank(base64) || base64.trim().equals(NO_IMAGE)) return null;
        try {
            // a '+' sent unescaped in a form body arrives as a space; Base64 itself has no spaces
            byte[] bytes = Base64.getMimeDecoder().decode(base64.replace(' ', '+'));
            return bytes.length == 0 ? null : bytes;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private int storeImage(byte[] bytes) {
        images.put(nextImageId, bytes);
        return nextImageId++;
    }

    /** Gives the item these images and forgets the stored ones it no longer uses. */
    private void setImages(Item it, List<Integer> list) {
        for (Integer old : it.images) if (!list.contains(old)) images.remove(old);
        it.images = list;
    }

    private static String firstImageUrl(Item it, String base) {
        return it.images.isEmpty() ? null : base + it.images.get(0) + ".jpg";
    }

    // ---- JSON and text replies ----

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    private static Reply json(Object value) {
        StringBuilder sb = new StringBuilder();
        write(sb, value);
        return new Reply("application/json", sb.toString().getBytes(UTF_8));
    }

    private static Reply code(String c) { return json(obj("response_code", c)); }

    private static Reply msg(String m) { return json(obj("response_msg", m)); }

    private static Reply text(String s) { return new Reply("text/plain", s.getBytes(UTF_8)); }

    private static void write(StringBuilder sb, Object v) {
        if (v == null) sb.append("null");
        else if (v instanceof String s) quote(sb, s);
        else if (v instanceof Map<?, ?> m) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : m.entrySet()) {
                sb.append(sep);
                quote(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (v instanceof List<?> list) {
            sb.append('[');
            String sep = "";
            for (Object o : list) {
                sb.append(sep);
                write(sb, o);
                sep = ",";
            }
            sb.append(']');
        } else sb.append(v); // Number or Boolean
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"' -> sb.append("\\\"");
                case '\\' -> sb.append("\\\\");
                case '\n' -> sb.append("\\n");
                case '\r' -> sb.append("\\r");
                case '\t' -> sb.append("\\t");
                default -> sb.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
        }
        sb.append('"');
    }

    private static boolean blank(String s) { return s == null || s.isBlank(); }
}
