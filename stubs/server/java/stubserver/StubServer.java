package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stands in for the backend REST server, which can't be had: a JDK HttpServer on 127.0.0.1 that answers, from
 * stubs/server/data.json, the JSON POST operations that RestApiInvoker sends under /consumer/api/service for the
 * client classes (ConsumerAccount-, AppFramework-, ProductCatalog-, ATOM-, Document- and BusinessRestApiClient; see
 * {@link #operation}) and the GET content URLs that InitializationApi builds (images, web pages, ATOM item HTML),
 * keeping per-token state in memory.
 */
public class StubServer {
    static final String BASE = "/consumer/api/service";
    static final String PLACEHOLDER = "DEFAULT_SESSION_TOKEN_PLACEHOLDER";
    private static JsonObject data;
    private static final Map<String, Device> devices = new ConcurrentHashMap<>();

    /** What the server keeps per session token. */
    static class Device {
        final String id = UUID.randomUUID().toString();
        final Set<Long> favorites = new LinkedHashSet<>();
        final Map<String, Boolean> subscriptions = new ConcurrentHashMap<>();
        List<JsonObject> procedures;
    }

    /** An error reply: the status the client reads. */
    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code, title;
        Fail(String code, String title, String message) { super(message); this.code = code; this.title = title; }
    }

    /**
     * Serves on port, or on a free port when another program (such as a test run beside this one) holds it;
     * returns the port this JVM's stub serves on. A copy of this class in another class loader finds it in the
     * JVM-wide system property.
     */
    public static synchronized int start(int port) {
        String served = System.getProperty("stubserver.port");
        if (served != null) return Integer.parseInt(served);
        data = JsonParser.parseString(read(dataFile())).getAsJsonObject();
        HttpServer s;
        try {
            try {
                s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            } catch (BindException e) {
                s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        s.createContext("/", StubServer::handle);
        s.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; }));
        s.start();
        System.setProperty("stubserver.port", String.valueOf(s.getAddress().getPort()));
        return s.getAddress().getPort();
    }

    public static void main(String[] args) throws InterruptedException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Stub REST server on http://127.0.0.1:" + port + BASE);
        Thread.currentThread().join();
    }

    private static File dataFile() {
        String p = System.getProperty("stubserver.data");
        if (p != null) return new File(p);
        for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File f = new File(dir, "stubs/server/data.json");
            if (f.isFile()) return f;
        }
        throw new IllegalStateException("stubs/server/data.json not found (set -Dstubserver.data)");
    }

    private static String read(File f) {
        try { return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8); }
        catch (IOException e) { throw new IllegalStateException(e); }
    }

    // ---------------------------------------------------------------- dispatch

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (!path.startsWith(BASE + "/")) { send(ex, 404, "text/plain", bytes("not found")); return; }
            String p = path.substring(BASE.length());
            if ("GET".equals(ex.getRequestMethod())) { content(ex, p); return; }
            if (!"POST".equals(ex.getRequestMethod())) { send(ex, 405, "text/plain", bytes("method not allowed")); return; }
            String token = header(ex, "token");
            boolean signedIn = "true".equals(header(ex, "signedIn"));
            JsonObject reply;
            try {
                JsonElement body = JsonParser.parseString(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
                reply = operation(p, token, signedIn, header(ex, "secretKey"), header(ex, "location"), body);
                if (reply == null) { sendJson(ex, 404, status("404", "Not Found", "Unknown operation " + p), new JsonObject()); return; }
                reply = envelope(status("0", "", ""), reply);
            } catch (Fail f) {
                reply = envelope(status(f.code, f.title, f.getMessage()), new JsonObject());
            } catch (RuntimeException e) { // unreadable or malformed request body
                System.err.println("stub server: " + p + ": " + e);
                reply = envelope(status("400", "Bad Request", "The request could not be read."), new JsonObject());
            }
            send(ex, 200, "application/json; charset=UTF-8", bytes(reply.toString()));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", bytes("server error: " + e));
        } finally {
            ex.close();
        }
    }

    private static JsonObject operation(String p, String token, boolean signedIn, String secretKey, String location, JsonElement body) {
        JsonObject b = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        switch (p) {
            case "/consumer/device/register": return deviceRegister(token);
            case "/app/preview": return preview(str(b, "secret"));
            case "/app/init": return obj("application", appTree(appByCode(str(b, "appCode"), signedIn)));
            case "/app/config": return appConfig(signedIn, b);
            case "/app/module": return obj("module", module(str(b, "moduleId")));
            case "/consumer/preference": return preference(device(token), b);
            case "/catalog/classifications": return obj("productClassifications", businessClassifications(b, secretKey));
            case "/catalog/list": return obj("catalogs", catalogs(b));
            case "/catalog/module/classifications": return obj("productClassifications", filtered("classifications", str(b, "moduleId"), str(b, "classCode"), str(b, "searchText"), "name"));
            case "/atom/list": return obj("atoms", atomList(str(b, "moduleId"), str(b, "searchText")));
            case "/atom/get": return obj("atom", atom(b.get("atomId").getAsLong()));
            case "/document/pending": return obj("documents", pendingDocuments(secretKey));
            case "/business/search": return searchBusinesses(str(b, "key"), location);
            case "/consumer/favorites": return obj("vPubs", favorites(device(token), b.has("businessId") ? b.get("businessId").getAsLong() : 0));
            case "/business/vpubs": return obj("vPubs", businessVPubs(b.get("businessId").getAsLong(), str(b, "searchText")));
            case "/content/aboutus": return aboutUs(str(b, "type"));
            case "/procedures/search": return obj("procedures", procedures(device(token), str(b, "searchText")));
            case "/procedures/modify": return obj("data", modifyProcedures(device(token), body.getAsJsonArray()));
            default: return null;
        }
    }

    // ---------------------------------------------------------------- session

    private static Device device(String token) {
        return devices.computeIfAbsent(token == null ? "" : token, t -> new Device());
    }

    private static JsonObject deviceRegister(String token) {
        if (token == null || token.isEmpty() || PLACEHOLDER.equals(token) || !devices.containsKey(token)) {
            token = "tok-" + UUID.randomUUID();
        }
        Device d = device(token);
        JsonObject session = obj("token", token);
        session.add("device", obj("id", d.id));
        return obj("session", session);
    }

    private static JsonObject preference(Device d, JsonObject b) {
        boolean value = b.has("value") && b.get("value").getAsBoolean();
        if ("SUBSCRIBE".equals(str(b, "type"))) {
            d.subscriptions.put(str(b, "appSecret"), value);
            return new JsonObject();
        }
        long appId = Long.parseLong(str(b, "appId"));
        if (app(appId) == null) throw new Fail("1004", "vPub Not Found", "There is no vPub with id " + appId + ".");
        if (value) d.favorites.add(appId); else d.favorites.remove(appId);
        return new JsonObject();
    }

    // ---------------------------------------------------------------- businesses and vPubs

    private static JsonObject searchBusinesses(String key, String location) {
        key = key.trim();
        JsonObject r = new JsonObject();
        JsonArray list = new JsonArray();
        boolean passkey = false, channelPasskey = false;
        for (JsonElement e : data.getAsJsonArray("businesses")) {
            JsonObject b = e.getAsJsonObject();
            if (!key.isEmpty() && key.equalsIgnoreCase(str(b, "passkey"))) {
                passkey = true;
                list = new JsonArray();
                list.add(business(b, 0));
                break;
            }
            for (JsonElement c : b.getAsJsonArray("channels")) {
                if (!key.isEmpty() && key.equalsIgnoreCase(str(c.getAsJsonObject(), "passkey"))) {
                    channelPasskey = true;
                    list = new JsonArray();
                    list.add(business(b, c.getAsJsonObject().get("id").getAsLong()));
                }
            }
            if (channelPasskey) break;
            if (b.has("unlisted")) continue;
            String k = key.toLowerCase();
            if (k.isEmpty() || str(b, "label").toLowerCase().contains(k) || str(b, "name").toLowerCase().contains(k)) list.add(business(b, 0));
        }
        if (!passkey && !channelPasskey) list = byDistance(list, location);
        r.addProperty("passkeyMatched", passkey);
        r.addProperty("channelPasskeyMatched", channelPasskey);
        r.add("businessList", list);
        return r;
    }

    private static JsonArray byDistance(JsonArray list, String location) {
        String[] ll = location == null ? new String[0] : location.split(",");
        if (ll.length != 2) return list;
        double lat = Double.parseDouble(ll[0].trim()), lng = Double.parseDouble(ll[1].trim());
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : list) l.add(e.getAsJsonObject());
        l.sort(Comparator.comparingDouble(o -> {
            JsonObject b = businessById(o.get("id").getAsLong());
            double dy = b.get("lat").getAsDouble() - lat, dx = (b.get("lng").getAsDouble() - lng) * Math.cos(Math.toRadians(lat));
            return dx * dx + dy * dy;
        }));
        JsonArray out = new JsonArray();
        l.forEach(out::add);
        return out;
    }

    private static JsonObject business(JsonObject b, long channelId) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "label", "name", "secret", "signinEnabled", "procedureEnabled"}) o.add(k, b.get(k));
        o.addProperty("channelId", channelId);
        JsonObject app = app(b.get("defaultApp").getAsLong());
        o.add("applicationId", app.get("id"));
        o.add("appCode", app.get("secret"));
        o.add("appType", app.get("appType"));
        o.addProperty("applicationLock", bool(app, "signinEnabled"));
        JsonArray channels = new JsonArray();
        for (JsonElement e : b.getAsJsonArray("channels")) {
            JsonObject c = e.getAsJsonObject(), ch = new JsonObject();
            ch.add("id", c.get("id"));
            ch.add("name", c.get("name"));
            JsonArray apps = new JsonArray();
            for (JsonElement a : c.getAsJsonArray("apps")) apps.add(vPub(app(a.getAsLong())));
            ch.add("applications", apps);
            channels.add(ch);
        }
        o.add("channelSummary", channels);
        return o;
    }

    private static JsonObject vPub(JsonObject a) {
        JsonObject b = businessOfApp(a.get("id").getAsLong());
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "secret", "label", "name", "appType", "description", "authors"}) o.add(k, a.get(k));
        o.addProperty("lock", bool(a, "signinEnabled"));
        o.addProperty("signinEnabled", bool(a, "signinEnabled"));
        o.add("procedureEnabled", b.get("procedureEnabled"));
        o.add("iconContent", image(a.get("icon").getAsLong()));
        o.add("businessId", b.get("id"));
        o.add("businessSecret", b.get("secret"));
        return o;
    }

    /** The token's favourite vPubs, of one business or (businessId 0) of all. */
    private static JsonArray favorites(Device d, long businessId) {
        JsonArray out = new JsonArray();
        for (Long id : d.favorites) {
            JsonObject v = vPub(app(id));
            if (businessId == 0 || v.get("businessId").getAsLong() == businessId) out.add(v);
        }
        return out;
    }

    private static JsonArray businessVPubs(long businessId, String search) {
        JsonObject b = businessById(businessId);
        if (b == null) throw new Fail("1003", "Business Not Found", "There is no business with id " + businessId + ".");
        Set<Long> ids = new LinkedHashSet<>();
        for (JsonElement c : b.getAsJsonArray("channels")) for (JsonElement a : c.getAsJsonObject().getAsJsonArray("apps")) ids.add(a.getAsLong());
        JsonArray out = new JsonArray();
        for (Long id : ids) {
            JsonObject a = app(id);
            if (search.isEmpty() || str(a, "label").toLowerCase().contains(search.toLowerCase())) out.add(vPub(a));
        }
        return out;
    }

    private static JsonObject preview(String secret) {
        for (JsonElement e : data.getAsJsonArray("businesses")) {
            if (str(e.getAsJsonObject(), "secret").equals(secret)) return obj("secret", secret);
        }
        for (JsonElement e : data.getAsJsonArray("apps")) {
            JsonObject a = e.getAsJsonObject();
            if (str(a, "secret").equals(secret)) return obj("secret", str(businessOfApp(a.get("id").getAsLong()), "secret"));
        }
        throw new Fail("1002", "Invalid Code", "No business or vPub matches this code.");
    }

    private static JsonObject aboutUs(String type) {
        if ("HELP".equals(type)) return obj("data", obj("help", str(data, "help")));
        if ("ABOUTUS".equals(type)) return obj("data", obj("aboutUs", str(data, "about")));
        throw new Fail("1001", "Unknown Content", "No content of type " + type + ".");
    }

    // ---------------------------------------------------------------- application tree and modules

    private static JsonObject appConfig(boolean signedIn, JsonObject b) {
        JsonObject a = appByCode(str(b, "appCode"), signedIn);
        long sync = b.has("syncCount") && !b.get("syncCount").isJsonNull() ? b.get("syncCount").getAsLong() : -1;
        return obj("application", sync == a.get("syncCount").getAsLong() ? JsonNull.INSTANCE : appTree(a));
    }

    private static JsonObject appByCode(String code, boolean signedIn) {
        for (JsonElement e : data.getAsJsonArray("apps")) {
            JsonObject a = e.getAsJsonObject();
            if (str(a, "secret").equals(code)) {
                if (bool(a, "signinEnabled") && !signedIn)
                    throw new Fail("1006", "Sign In Required", "This vPub is only for signed-in consumers. Please sign in.");
                return a;
            }
        }
        throw new Fail("1004", "vPub Not Found", "No vPub matches the code " + code + ".");
    }

    private static JsonObject appTree(JsonObject a) {
        JsonObject o = new JsonObject();
        o.add("id", a.get("id"));
        o.add("code", a.get("secret"));
        o.add("name", a.get("label"));
        for (String k : new String[]{"appType", "navigationType", "syncCount"}) o.add(k, a.get(k));
        o.add("businessId", businessOfApp(a.get("id").getAsLong()).get("id"));
        o.addProperty("signinEnabled", bool(a, "signinEnabled"));
        JsonObject style = data.getAsJsonObject("style").deepCopy();
        style.addProperty("topBarLabel", str(a, "label"));
        if (a.has("style")) a.getAsJsonObject("style").entrySet().forEach(en -> style.add(en.getKey(), en.getValue()));
        o.add("globalStyle", style);
        o.add("children", modules(a.getAsJsonArray("modules")));
        return o;
    }

    private static JsonArray modules(JsonArray ids) {
        JsonArray out = new JsonArray();
        if (ids != null) for (JsonElement id : ids) out.add(module(id.getAsString()));
        return out;
    }

    private static JsonObject module(String id) {
        JsonObject src = data.getAsJsonObject("modules").getAsJsonObject(id);
        if (src == null) throw new Fail("1005", "Feature Not Available", "The requested app feature is not available.");
        JsonObject m = src.deepCopy();
        m.remove("icon");
        m.addProperty("id", id);
        m.addProperty("name", str(src, "title"));
        m.addProperty("enabled", !src.has("enabled") || bool(src, "enabled"));
        m.addProperty("signinEnabled", bool(src, "signinEnabled"));
        m.addProperty("syncCount", 1);
        m.addProperty("position", position(id));
        JsonObject nav = new JsonObject();
        nav.addProperty("enabled", true);
        nav.add("label", src.get("title"));
        nav.addProperty("description", str(src, "title") + " of this vPub");
        nav.add("imageContent", image(src.get("icon").getAsLong()));
        m.add("navigation", nav);
        if (!m.has("pages")) m.add("pages", new JsonArray());
        m.add("children", modules(src.getAsJsonArray("children")));
        return m;
    }

    // ---------------------------------------------------------------- ATOM items

    private static JsonArray atomList(String moduleId, String search) {
        JsonArray tree = data.getAsJsonObject("atoms").getAsJsonArray(moduleId);
        if (tree == null) throw new Fail("1005", "Feature Not Available", "This module has no items.");
        JsonArray out = new JsonArray();
        flatten(tree, moduleId, null, search.toLowerCase(), out, new int[]{0});
        return out;
    }

    /** Adds the items (and their descendants) matching the search; a matching descendant keeps its ancestors. */
    private static boolean flatten(JsonArray items, String moduleId, Long parent, String search, JsonArray out, int[] clock) {
        boolean any = false;
        JsonObject prev = null;
        for (JsonElement e : items) {
            JsonObject src = e.getAsJsonObject();
            int at = out.size();
            JsonObject a = atomRow(src, parent == null ? moduleId : null, parent, clock[0]++);
            boolean self = search.isEmpty() || (str(src, "title") + " " + str(src, "summary")).toLowerCase().contains(search);
            out.add(a);
            boolean kids = src.has("children") && flatten(src.getAsJsonArray("children"), moduleId, a.get("id").getAsLong(), self ? "" : search, out, clock);
            if (!self && !kids) { out.remove(at); continue; }
            if (prev != null) { prev.add("nextId", a.get("id")); a.add("prevId", prev.get("id")); }
            prev = a;
            any = true;
        }
        return any;
    }

    private static JsonObject atomRow(JsonObject src, String moduleId, Long parent, int n) {
        JsonObject a = new JsonObject();
        long id = src.get("id").getAsLong();
        a.addProperty("id", id);
        a.addProperty("atommoduleId", moduleId);
        a.addProperty("atomId", parent);
        a.addProperty("createdOn", String.format("2026-01-%02dT%02d:00:00Z", 1 + n / 24, n % 24));
        a.add("title", src.get("title"));
        a.add("summary", src.get("summary"));
        a.addProperty("isCategory", src.has("children"));
        a.addProperty("htmlContentUrl", id + ".html");
        a.add("imageContent", image(src.get("image").getAsLong()));
        a.add("prevId", JsonNull.INSTANCE);
        a.add("nextId", JsonNull.INSTANCE);
        return a;
    }

    private static JsonObject atom(long id) {
        for (Map.Entry<String, JsonElement> en : data.getAsJsonObject("atoms").entrySet()) {
            for (JsonElement e : atomList(en.getKey(), "")) {
                JsonObject a = e.getAsJsonObject();
                if (a.get("id").getAsLong() != id) continue;
                JsonArray elements = new JsonArray();
                JsonObject src = atomSource(en.getValue().getAsJsonArray(), id);
                JsonArray imgs = src.has("images") ? src.getAsJsonArray("images") : new JsonArray();
                if (imgs.size() == 0) imgs.add(src.get("image"));
                for (JsonElement img : imgs) {
                    JsonObject el = image(img.getAsLong());
                    el.addProperty("type", "IMAGE");
                    el.addProperty("title", str(src, "title"));
                    elements.add(el);
                }
                a.add("elements", elements);
                return a;
            }
        }
        throw new Fail("1005", "Item Not Found", "There is no item with id " + id + ".");
    }

    private static JsonObject atomSource(JsonArray items, long id) {
        if (items == null) return null;
        for (JsonElement e : items) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("id").getAsLong() == id) return a;
            JsonObject f = atomSource(a.getAsJsonArray("children"), id);
            if (f != null) return f;
        }
        return null;
    }

    // ---------------------------------------------------------------- catalogs, classifications, documents

    /** The module's rows of data[kind], typed by code (if given), containing the search text, by createdOn then id. */
    private static List<JsonObject> filtered(String kind, String moduleId, String code, String search, String textKey) {
        JsonArray rows = data.getAsJsonObject(kind).getAsJsonArray(moduleId);
        List<JsonObject> out = new ArrayList<>();
        if (rows == null) return out;
        int n = 0;
        for (JsonElement e : rows) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.addProperty("moduleId", moduleId);
            c.addProperty("createdOn", String.format("2026-02-01T%02d:00:00Z", n++));
            String type = c.has("catalogType") ? str(c.getAsJsonObject("catalogType"), "code") : "";
            String text = (str(c, textKey) + " " + str(c, "description")).toLowerCase();
            if ((code.isEmpty() || code.equals(type)) && text.contains(search.toLowerCase())) out.add(c);
        }
        return out;
    }

    /**
     * The page of catalogs: of one classification if given (a field's value is its name), in the order given if any,
     * from the row startId names (from the top when it names none, as the module's own catalog id does).
     */
    private static JsonArray catalogs(JsonObject b) {
        List<JsonObject> l = filtered("catalogs", str(b, "moduleId"), str(b, "catalogCode"), str(b, "searchText"), "title");
        long classificationId = b.has("classificationId") ? b.get("classificationId").getAsLong() : -1;
        if (classificationId >= 0) {
            String name = "";
            for (JsonObject c : filtered("classifications", str(b, "moduleId"), "", "", "name"))
                if (c.get("id").getAsLong() == classificationId) name = str(c, "name");
            String value = name;
            l.removeIf(c -> {
                for (JsonElement f : c.has("fields") ? c.getAsJsonArray("fields") : new JsonArray())
                    if (str(f.getAsJsonObject(), "value").equals(value)) return false;
                return true;
            });
        }
        JsonObject order = b.has("order") && b.get("order").isJsonObject() ? b.getAsJsonObject("order") : null;
        if (order != null) {
            Comparator<JsonObject> by = Comparator.comparing(c -> str(c, str(order, "field")));
            l.sort("DESC".equalsIgnoreCase(str(order, "direction")) ? by.reversed() : by);
        }
        long startId = b.has("startId") ? b.get("startId").getAsLong() : -1;
        int pageSize = b.has("pageSize") && b.get("pageSize").getAsInt() > 0 ? b.get("pageSize").getAsInt() : Integer.MAX_VALUE;
        int from = 0;
        for (int i = 0; i < l.size(); i++) if (l.get(i).get("id").getAsLong() == startId) from = i;
        JsonArray out = new JsonArray();
        for (int i = from; i < l.size() && out.size() < pageSize; i++) {
            JsonObject c = l.get(i);
            if (c.has("locations")) for (JsonElement loc : c.getAsJsonArray("locations")) loc.getAsJsonObject().add("catalogId", c.get("id"));
            out.add(c);
        }
        return out;
    }

    private static JsonArray businessClassifications(JsonObject b, String secretKey) {
        JsonObject biz = b.has("businessId") && !b.get("businessId").isJsonNull() ? businessById(b.get("businessId").getAsLong()) : null;
        JsonArray out = new JsonArray();
        for (String moduleId : data.getAsJsonObject("classifications").keySet()) {
            JsonObject owner = businessOfModule(moduleId);
            if (biz == null ? str(owner, "secret").equals(secretKey) : owner == biz) filtered("classifications", moduleId, "", "", "name").forEach(out::add);
        }
        return out;
    }

    private static JsonArray pendingDocuments(String secretKey) {
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonElement> en : data.getAsJsonObject("documents").entrySet()) {
            if (!str(businessOfModule(en.getKey()), "secret").equals(secretKey)) continue;
            for (JsonElement e : en.getValue().getAsJsonArray()) {
                JsonObject d = e.getAsJsonObject().deepCopy();
                d.addProperty("moduleId", en.getKey());
                d.addProperty("url", "doc-" + d.get("id").getAsLong() + ".html");
                out.add(d);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- procedures

    private static List<JsonObject> procedureList(Device d) {
        synchronized (d) {
            if (d.procedures == null) {
                d.procedures = new ArrayList<>();
                for (JsonElement e : data.getAsJsonArray("procedures")) d.procedures.add(e.getAsJsonObject().deepCopy());
            }
            d.procedures.sort(Comparator.comparingInt((JsonObject o) -> o.get("priority").getAsInt()).thenComparingInt(o -> o.get("id").getAsInt()));
            return d.procedures;
        }
    }

    private static JsonArray procedures(Device d, String search) {
        JsonArray out = new JsonArray();
        for (JsonObject p : procedureList(d)) if (str(p, "name").toLowerCase().contains(search.toLowerCase())) out.add(p);
        return out;
    }

    private static JsonArray modifyProcedures(Device d, JsonArray changes) {
        synchronized (d) {
            List<JsonObject> list = procedureList(d);
            for (JsonElement e : changes) {
                JsonObject c = e.getAsJsonObject();
                int id = c.get("id").getAsInt();
                if ("delete".equals(str(c, "action"))) {
                    list.removeIf(p -> p.get("id").getAsInt() == id);
                } else if ("update".equals(str(c, "action"))) {
                    for (JsonObject p : list) if (p.get("id").getAsInt() == id) p.add("priority", c.get("priority"));
                } else {
                    throw new Fail("1008", "Unknown Change", "Unknown procedure action " + str(c, "action") + ".");
                }
            }
        }
        return procedures(d, "");
    }

    // ---------------------------------------------------------------- content URLs (GET)

    private static void content(HttpExchange ex, String p) throws IOException {
        String[] imagePrefixes = {"/content/image/", "/media/image/", "/business/content/image/"};
        for (String prefix : imagePrefixes) {
            if (p.startsWith(prefix)) {
                JsonElement colour = data.getAsJsonObject("images").get(p.substring(prefix.length()));
                if (colour == null) send(ex, 404, "text/plain", bytes("no image"));
                else send(ex, 200, "image/png", png(48, 48, Integer.parseInt(colour.getAsString(), 16)));
                return;
            }
        }
        String html = null, type = "text/html; charset=UTF-8";
        if (p.startsWith("/web/")) {
            String endpoint = p.substring("/web/".length());
            JsonElement page = data.getAsJsonObject("web").get(endpoint);
            if (page != null) html = page.getAsString();
            if (endpoint.endsWith(".rss")) type = "application/rss+xml; charset=UTF-8";
            else if (endpoint.endsWith(".ics")) type = "text/calendar; charset=UTF-8";
        } else if (p.startsWith("/atom/html/") && p.endsWith(".html")) {
            long id = Long.parseLong(p.substring("/atom/html/".length(), p.length() - 5));
            for (Map.Entry<String, JsonElement> tree : data.getAsJsonObject("atoms").entrySet()) {
                JsonObject a = atomSource(tree.getValue().getAsJsonArray(), id);
                if (a != null) html = a.has("html") ? str(a, "html") : "<p>" + str(a, "summary") + "</p>";
            }
        }
        if (html == null) send(ex, 404, "text/plain", bytes("not found"));
        else send(ex, 200, type, bytes(type.startsWith("text/html") ? "<html><body>" + html + "</body></html>" : html));
    }

    /** A solid-colour RGB PNG. */
    static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) { raw.write(rgb >> 16); raw.write(rgb >> 8); raw.write(rgb); }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) { raw.writeTo(d); }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
                (byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        int n = body.length;
        out.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        out.write(t);
        out.write(body);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }

    // ---------------------------------------------------------------- lookups and JSON helpers

    private static JsonObject app(long id) {
        for (JsonElement e : data.getAsJsonArray("apps")) if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject businessById(long id) {
        for (JsonElement e : data.getAsJsonArray("businesses")) if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject businessOfApp(long appId) {
        for (JsonElement e : data.getAsJsonArray("businesses"))
            for (JsonElement c : e.getAsJsonObject().getAsJsonArray("channels"))
                for (JsonElement a : c.getAsJsonObject().getAsJsonArray("apps")) if (a.getAsLong() == appId) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject businessOfModule(String moduleId) {
        for (JsonElement e : data.getAsJsonArray("apps")) {
            JsonObject a = e.getAsJsonObject();
            if (contains(a.getAsJsonArray("modules"), moduleId)) return businessOfApp(a.get("id").getAsLong());
        }
        return null;
    }

    private static boolean contains(JsonArray ids, String moduleId) {
        if (ids == null) return false;
        for (JsonElement id : ids) {
            if (id.getAsString().equals(moduleId)) return true;
            if (contains(data.getAsJsonObject("modules").getAsJsonObject(id.getAsString()).getAsJsonArray("children"), moduleId)) return true;
        }
        return false;
    }

    /** 1-based place of the module among its siblings (the client's sort key), null when it is in no tree. */
    private static Integer position(String moduleId) {
        List<JsonArray> lists = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("apps")) lists.add(e.getAsJsonObject().getAsJsonArray("modules"));
        for (Map.Entry<String, JsonElement> en : data.getAsJsonObject("modules").entrySet())
            if (en.getValue().getAsJsonObject().has("children")) lists.add(en.getValue().getAsJsonObject().getAsJsonArray("children"));
        for (JsonArray l : lists) for (int i = 0; i < l.size(); i++) if (l.get(i).getAsString().equals(moduleId)) return i + 1;
        return null;
    }

    private static JsonObject image(long id) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("version", 1);
        return o;
    }

    private static JsonObject status(String code, String title, String message) {
        JsonObject s = new JsonObject();
        s.addProperty("responseCode", code);
        s.addProperty("responseTitle", title);
        s.addProperty("responseMessage", message);
        return s;
    }

    private static JsonObject envelope(JsonObject status, JsonObject payload) {
        JsonObject o = new JsonObject();
        o.add("status", status);
        payload.entrySet().forEach(en -> o.add(en.getKey(), en.getValue()));
        return o;
    }

    private static JsonObject obj(String key, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof JsonElement) o.add(key, (JsonElement) value);
        else if (value instanceof List) { JsonArray a = new JsonArray(); ((List<?>) value).forEach(v -> a.add((JsonElement) v)); o.add(key, a); }
        else o.addProperty(key, (String) value);
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static String header(HttpExchange ex, String name) {
        String v = ex.getRequestHeaders().getFirst(name);
        return v == null ? "" : v;
    }

    private static byte[] bytes(String s) { return s.getBytes(StandardCharsets.UTF_8); }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    private static void sendJson(HttpExchange ex, int code, JsonObject status, JsonObject payload) throws IOException {
        send(ex, code, "application/json; charset=UTF-8", bytes(envelope(status, payload).toString()));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }
}
