// Stand-in for the app's backend web service, not the real one: a small in-memory REST server for local runs and tests.
package com.lanneza.stubs.backend;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

/**
 * Serves the routes of CVWebService under /api/, admin-panel actions under /admin/ (header
 * X-Admin-Key) and stored uploads as static files from the public folder. Every JSON answer is
 * {"status", "message", "result"} with HTTP 200; refused work answers status false. State lives
 * in memory and is guarded by this object's monitor.
 */
public final class BackendServer {
    /** System property naming the public folder; a temp dir is used when it is not set. */
    public static final String PUBLIC_DIR_PROPERTY = "backend.publicDir";

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] STATES = {"", "pending acceptance", "priced, awaiting payment",
            "paid, awaiting the answer", "answered", "rejected"};

    private final Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Model.Seed seed;
    private final Path publicDir;
    private HttpServer http;
    private int port;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    private final List<Model.User> users = new ArrayList<>();
    private final TreeMap<Integer, Model.Request> requests = new TreeMap<>();
    private final List<Model.Message> messages = new ArrayList<>();
    private final List<Model.Payment> payments = new ArrayList<>();
    private final List<Model.ContactMessage> contacts = new ArrayList<>();
    private final List<Model.Notification> notifications = new ArrayList<>();
    private int nextUserId = 1;
    private int nextRequestId = 1;

    private BackendServer(int port, Path publicDir) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend-seed.json")) {
            if (in == null) throw new IOException("/backend-seed.json is not on the class path");
            seed = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Model.Seed.class);
        }
        this.publicDir = publicDir.toAbsolutePath().normalize();
        http = listen(port);
    }

    private HttpServer listen(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        return server;
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static BackendServer start(int port) {
        try {
            String dir = System.getProperty(PUBLIC_DIR_PROPERTY);
            Path publicDir = dir != null ? Files.createDirectories(Paths.get(dir))
                    : Files.createTempDirectory("backend-public");
            BackendServer server = new BackendServer(port, publicDir);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Closes the port, as a lost connection does, until reconnect() opens it again; the data stay. */
    public void disconnect() {
        port = port();
        http.stop(0);
    }

    public void reconnect() {
        try {
            http = listen(port);
            http.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in at http://127.0.0.1:" + server.port() + "/api/");
        System.out.println("Public folder: " + server.publicDir());
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            // The app names the public folder as /admin/public/, /backend/public/ or /public/.
            String path = ex.getRequestURI().getPath().replaceFirst("^/((admin|backend)/)?public/", "/");
            boolean api = path.startsWith("/api/");
            if (api || path.startsWith("/admin/")) {
                JsonObject out = new JsonObject();
                try {
                    Form form = Form.parse(ex);
                    String route = ex.getRequestMethod() + " " + path.substring(api ? 5 : 7);
                    Object result;
                    synchronized (this) {
                        result = api ? api(route, form, ex.getRequestHeaders().getFirst("Authorization"))
                                : admin(route, form, ex.getRequestHeaders().getFirst("X-Admin-Key"));
                    }
                    out.addProperty("status", true);
                    out.addProperty("message", "success");
                    out.add("result", result instanceof JsonElement ? (JsonElement) result : gson.toJsonTree(result));
                } catch (IllegalArgumentException refused) {
                    out.addProperty("status", false);
                    out.addProperty("message", refused.getMessage());
                    out.add("result", null);
                }
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
            } else {
                Path file = publicDir.resolve(path.substring(1)).normalize();
                if (!"GET".equals(ex.getRequestMethod()) || !file.startsWith(publicDir) || !Files.isRegularFile(file)) {
                    send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    String type = Files.probeContentType(file);
                    send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
                }
            }
        } catch (RuntimeException | IOException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static IllegalArgumentException refuse(String message) {
        return new IllegalArgumentException(message);
    }

    private static String required(Form form, String name) {
        String value = form.get(name);
        if (value == null || value.trim().isEmpty()) throw refuse("The " + name + " field is required");
        return value;
    }

    private static int requiredInt(Form form, String name) {
        try {
            return Integer.parseInt(required(form, name).trim());
        } catch (NumberFormatException e) {
            throw refuse("The " + name + " field must be a number");
        }
    }

    // ---- app routes (/api/) ----

    private Object api(String route, Form f, String authorization) {
        switch (route) {
            case "POST register": return register(f);
            case "POST login": {
                Model.User user = findUserByEmail(required(f, "email"));
                if (user == null || !user.password.equals(f.get("password"))) throw refuse("Wrong email or password");
                return userJson(user, url(""));
            }
            case "POST forget-password":
                if (findUserByEmail(required(f, "email")) == null) throw refuse("Unknown email");
                return null;
            case "GET cities": {
                JsonArray out = new JsonArray();
                seed.cities.forEach(c -> out.add(idName(c.id, c.name)));
                return out;
            }
            case "GET areas": {
                int cityId = requiredInt(f, "city_id");
                return seed.cities.stream().filter(c -> c.id == cityId).flatMap(c -> c.areas.stream()).collect(Collectors.toList());
            }
            case "GET categories": {
                JsonArray out = new JsonArray();
                for (Model.Category c : seed.categories) {
                    JsonObject o = idName(c.id, c.name);
                    o.addProperty("image", c.image);
                    out.add(o);
                }
                return out;
            }
            case "GET providers": {
                auth(authorization);
                int categoryId = requiredInt(f, "category_id");
                return seed.categories.stream().filter(c -> c.id == categoryId).flatMap(c -> c.providers.stream())
                        .collect(Collectors.toList());
            }
            case "GET all-providers": {
                auth(authorization);
                return seed.categories.stream().flatMap(c -> c.providers.stream()).collect(Collectors.toList());
            }
            case "POST requests": return addRequest(auth(authorization), f);
            case "GET requests": {
                Model.User user = auth(authorization);
                Integer status = f.get("status") == null ? null : requiredInt(f, "status");
                return requests.values().stream().filter(r -> r.userId == user.id && (status == null || r.status == status))
                        .collect(Collectors.toList());
            }
            case "GET request-image": {
                Model.Request r = ownRequest(auth(authorization), requiredInt(f, "request_id"));
                if (r.answerImage == null) throw refuse("The request has no answer yet");
                JsonObject o = gson.toJsonTree(r).getAsJsonObject();
                o.addProperty("image", r.answerImage);
                return o;
            }
            case "GET notifications": {
                return getNotifications(auth(authorization).id);
            }
            case "GET messages": {
                Model.Request r = ownRequest(auth(authorization), requiredInt(f, "request_id"));
                JsonArray out = new JsonArray();
                messages.stream().filter(m -> m.requestId == r.id).forEach(m -> out.add(messageJson(m)));
                return out;
            }
            case "POST messages": return sendMessage(f);
            case "POST payments": return addPayment(auth(authorization), f);
            case "POST fawry-number": {
                Model.Request r = ownRequest(auth(authorization), requiredInt(f, "request_id"));
                r.fawryNumber = required(f, "fawry_number").trim();
                return r;
            }
            case "POST update-profile": {
                Model.User user = auth(authorization);
                user.firstName = required(f, "first_name");
                user.lastName = required(f, "last_name");
                user.phone = required(f, "phone");
                if (f.get("gender") != null) user.gender = f.get("gender");
                if (f.get("area_id") != null) user.areaId = f.get("area_id");
                return userJson(user, "/");
            }
            case "POST update-image": {
                Model.User user = auth(authorization);
                Form.FilePart image = f.file("image");
                if (image == null) throw refuse("The image file is required");
                user.image = store("users", image.data, image.fileName);
                return userJson(user, "/");
            }
            case "POST change-password": {
                Model.User user = auth(authorization);
                if (!user.password.equals(f.get("old_password"))) throw refuse("The old password is wrong");
                String password = required(f, "password");
                if (!password.equals(f.get("password_confirmation"))) throw refuse("The password confirmation does not match");
                user.password = password;
                return new JsonObject();
            }
            case "POST contact-us": {
                Model.ContactMessage c = new Model.ContactMessage();
                c.userId = auth(authorization).id;
                c.email = required(f, "email");
                c.phone = required(f, "phone");
                c.subject = required(f, "subject");
                c.message = required(f, "message");
                contacts.add(c);
                return c;
            }
            default:
                throw refuse("Unknown route " + route);
        }
    }

    private JsonObject register(Form f) {
        String email = required(f, "email");
        if (findUserByEmail(email) != null) throw refuse("The email has already been taken");
        String password = required(f, "password");
        if (!password.equals(f.get("password_confirmation"))) throw refuse("The password confirmation does not match");
        Model.User user = new Model.User();
        user.firstName = required(f, "first_name");
        user.lastName = required(f, "last_name");
        user.phone = required(f, "phone");
        user.email = email;
        user.password = password;
        user.gender = f.get("gender");
        user.type = f.get("type");
        user.areaId = f.get("area_id");
        user.id = nextUserId++;
        user.apiToken = randomHex(30);
        users.add(user);
        return userJson(user, url(""));
    }

    private Model.Request addRequest(Model.User user, Form f) {
        int providerId = requiredInt(f, "provider_id");
        if (seed.categories.stream().noneMatch(c -> c.providers.stream().anyMatch(p -> p.id == providerId))) {
            throw refuse("Unknown provider");
        }
        Model.Request r = new Model.Request();
        r.providerId = providerId;
        r.name = required(f, "name");
        r.phone = required(f, "phone");
        r.note = required(f, "details");
        Form.FilePart image = f.file("image");
        r.image = image == null ? null : store("requests", image.data, image.fileName);
        r.id = nextRequestId++;
        r.userId = user.id;
        r.status = 1;
        r.fawryNumber = "0";
        r.adminId = seed.admin.id;
        requests.put(r.id, r);
        return r;
    }

    private JsonObject sendMessage(Form f) {
        int userId = requiredInt(f, "user_id");
        Model.User user = users.stream().filter(u -> u.id == userId).findFirst().orElse(null);
        if (user == null) throw refuse("Unknown user");
        Model.Request r = ownRequest(user, requiredInt(f, "request_id"));
        int type = requiredInt(f, "type");
        String text;
        if (type == 1) {
            text = required(f, "message");
        } else if (type == 2) {
            Form.FilePart file = f.file("message");
            if (file == null) throw refuse("The message file is required");
            text = store("messages", file.data, file.fileName);
        } else {
            throw refuse("Unknown message type");
        }
        return messageJson(addMessage(r, userId, false, type, text));
    }

    private Model.Payment addPayment(Model.User user, Form f) {
        Model.Payment p = new Model.Payment();
        Model.Request r = ownRequest(user, requiredInt(f, "request_id"));
        p.transactionId = required(f, "transaction_id");
        p.amount = required(f, "amount");
        p.type = required(f, "type");
        if (p.type.equals("1")) {
            Form.FilePart image = f.file("image");
            if (image == null) throw refuse("The receipt image is required");
            p.image = store("payments", image.data, image.fileName);
        } else if (!p.type.equals("2")) {
            throw refuse("Unknown payment type");
        }
        p.requestId = r.id;
        p.userId = user.id;
        r.payments.add(p);
        payments.add(p);
        return p;
    }

    private Model.User auth(String authorization) {
        String token = authorization == null ? "" : authorization.replaceFirst("(?i)^Bearer\\s+", "").trim();
        for (Model.User u : users) {
            if (u.apiToken.equals(token)) return u;
        }
        throw refuse("Unauthenticated");
    }

    private Model.Request ownRequest(Model.User user, int requestId) {
        Model.Request r = requests.get(requestId);
        if (r == null || r.userId != user.id) throw refuse("Unknown request");
        return r;
    }

    private Model.Request request(int requestId) {
        Model.Request r = requests.get(requestId);
        if (r == null) throw refuse("Unknown request " + requestId);
        return r;
    }

    private static JsonObject idName(int id, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name);
        return o;
    }

    private JsonObject messageJson(Model.Message m) {
        JsonObject o = gson.toJsonTree(m).getAsJsonObject();
        Model.User sender = users.stream().filter(u -> !m.fromAdmin && u.id == m.userId).findFirst().orElse(null);
        o.addProperty("image", url(m.fromAdmin ? seed.admin.image : sender == null ? null : sender.image));
        return o;
    }

    /** The user, with the image completed as its reader takes it: prefixed by the given text. */
    private JsonObject userJson(Model.User user, String imagePrefix) {
        JsonObject o = gson.toJsonTree(user).getAsJsonObject();
        o.addProperty("image", user.image == null ? null : imagePrefix + user.image);
        return o;
    }

    /** The whole URL of a file in the public folder, at this server's own address. */
    private String url(String relative) {
        return relative == null ? null : "http://localhost:" + port() + "/" + relative;
    }

    private Model.Message addMessage(Model.Request r, int userId, boolean fromAdmin, int type, String text) {
        Model.Message m = new Model.Message();
        m.requestId = r.id;
        m.userId = userId;
        m.fromAdmin = fromAdmin;
        m.type = type;
        m.message = text;
        messages.add(m);
        return m;
    }

    private String store(String kind, byte[] data, String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        String ext = dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase();
        String relative = "uploads/" + kind + "/" + randomHex(12) + "." + (ext.matches("[a-z0-9]{1,5}") ? ext : "bin");
        try {
            Path target = publicDir.resolve(relative);
            Files.createDirectories(target.getParent());
            Files.write(target, data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return relative;
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    // ---- admin panel: Java methods and /admin/ routes ----

    private Object admin(String route, Form f, String key) {
        if (!seed.adminKey.equals(key)) throw refuse("Wrong admin key");
        int requestId = requiredInt(f, "request_id");
        switch (route) {
            case "POST price": {
                List<String> items = new ArrayList<>(f.all("items"));
                items.addAll(f.all("items[]"));
                return priceRequest(requestId, required(f, "price"), required(f, "price_after_discount"),
                        items, f.get("fawry_number"));
            }
            case "POST paid": return markPaid(requestId);
            case "POST answer": {
                Form.FilePart image = f.file("image");
                if (image == null) throw refuse("The image file is required");
                return answerRequest(requestId, image.data, image.fileName);
            }
            case "POST reject": return rejectRequest(requestId);
            case "POST reply": return messageJson(adminReply(requestId, required(f, "message")));
            default: throw refuse("Unknown route " + route);
        }
    }

    /** Status 2: priced, awaiting payment. fawryNumber "0" (or null) means pay by card/receipt. */
    public synchronized Model.Request priceRequest(int requestId, String price, String priceAfterDiscount,
                                                   List<String> itemTitles, String fawryNumber) {
        Model.Request r = request(requestId);
        String fawry = fawryNumber == null || fawryNumber.trim().isEmpty() ? "0" : fawryNumber.trim();
        if (!fawry.matches("\\d+")) throw refuse("The fawry_number must be a number");
        r.price = price;
        r.priceAfterDiscount = priceAfterDiscount;
        r.fawryNumber = fawry;
        r.items = new ArrayList<>();
        for (String title : itemTitles == null ? new ArrayList<String>() : itemTitles) {
            Model.Item item = new Model.Item();
            item.demandId = r.id;
            item.title = title;
            r.items.add(item);
        }
        return setStatus(r, 2);
    }

    /** Status 3: paid, awaiting the answer. */
    public synchronized Model.Request markPaid(int requestId) {
        return setStatus(request(requestId), 3);
    }

    /** Status 4: answered; the answer image is stored like an upload. */
    public synchronized Model.Request answerRequest(int requestId, byte[] image, String fileName) {
        Model.Request r = request(requestId);
        r.answerImage = store("answers", image, fileName);
        return setStatus(r, 4);
    }

    /** Status 5: rejected. */
    public synchronized Model.Request rejectRequest(int requestId) {
        return setStatus(request(requestId), 5);
    }

    /** A text message from the admin in the request's chat. */
    public synchronized Model.Message adminReply(int requestId, String text) {
        if (text == null || text.trim().isEmpty()) throw refuse("The message is required");
        return addMessage(request(requestId), seed.admin.id, true, 1, text);
    }

    private Model.Request setStatus(Model.Request r, int status) {
        r.status = status;
        Model.Notification n = new Model.Notification();
        n.userId = r.userId;
        n.title = "Request #" + r.id;
        n.body = "Your request #" + r.id + " is now " + STATES[status] + ".";
        n.createdAt = LocalDateTime.now().format(TIME);
        notifications.add(n);
        return r;
    }

    // ---- read access for tests ----

    public synchronized Model.User findUserByEmail(String email) {
        return users.stream().filter(u -> u.email.equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    public synchronized Model.Request getRequest(int requestId) {
        return requests.get(requestId);
    }

    public synchronized List<Model.Message> getMessages(int requestId) {
        return messages.stream().filter(m -> m.requestId == requestId).collect(Collectors.toList());
    }

    public synchronized List<Model.Payment> getPayments() {
        return new ArrayList<>(payments);
    }

    public synchronized List<Model.ContactMessage> getContactMessages() {
        return new ArrayList<>(contacts);
    }

    public synchronized List<Model.Notification> getNotifications(int userId) {
        return notifications.stream().filter(n -> n.userId == userId).collect(Collectors.toList());
    }

    public Path publicDir() {
        return publicDir;
    }

    public int adminId() {
        return seed.admin.id;
    }

    public String adminKey() {
        return seed.adminKey;
    }
}
