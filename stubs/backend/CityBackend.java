/*
 * CityBackend stands in for the city app's backend servers (https://app.townportal.example/api/,
 * https://app.cityworks.example/api/ and the *.example hosts that serve images and uploads), which
 * do not exist. It serves every endpoint of IApiMethods under /api/ over HTTPS on 127.0.0.1 for any
 * Host, from seed.json plus what clients send, all kept in memory; other paths serve uploaded files
 * (images that were never uploaded get a grey placeholder PNG, AR models (.glb) a minimal glTF
 * binary with one empty scene). SMS codes are "sent" by printing
 * "SMS <phone> <code>" to stdout. GET /api/_debug/store shows what the forms sent.
 *
 * Run (Java 17 single-file source launch, not compiled with the app):
 *   java -cp gson-2.10.1.jar stubs/backend/CityBackend.java <port> <keystore.p12> <storepass> <seed.json>
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class CityBackend {

    /** Seed collections; the forms change them (motions, market items, poll counts). */
    static JsonObject db;
    /** What each form request sent, by endpoint, for GET /api/_debug/store. */
    static final JsonObject received = new JsonObject();
    static final Map<String, String> smsCodes = new HashMap<>();   // phone -> last code sent
    static final Map<String, String> lastPhone = new HashMap<>();  // device -> phone of its last code request
    static final Map<String, String> verified = new HashMap<>();   // device -> code it unlocked market contacts with
    static final Map<Integer, Set<String>> voters = new HashMap<>(); // poll id -> devices and "tel:" phones
    static final Map<String, byte[]> files = new HashMap<>();      // URL path -> uploaded bytes
    static final Set<String> COLLECTIONS = Set.of("news", "event", "publishing", "place", "spot", "motion",
            "topLocality", "gallery", "poll", "city", "guide", "content", "market");
    static final String FILE_HOST = "https://backend.townhub.example";
    static final Random random = new SecureRandom();
    static int nextId = 1000, uploads = 0, complaints = 0;
    static byte[] placeholder, model;

    static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static class Part {
        String name, filename, path;
        byte[] bytes;
    }

    static class Req {
        String method, device;
        String[] seg;
        Map<String, String> form = new LinkedHashMap<>();
        List<Part> parts = new ArrayList<>();

        String field(String key) {
            return form.getOrDefault(key, "");
        }

        int num(int i) {
            try {
                return Integer.parseInt(seg[i]);
            } catch (RuntimeException e) {
                throw new Fail(400, "Neplatná požiadavka");
            }
        }

        int intField(String key) {
            try {
                return Integer.parseInt(field(key).trim());
            } catch (NumberFormatException e) {
                throw new Fail(400, "Neplatné číslo v poli " + key);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        char[] pass = args[2].toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[1])) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        db = JsonParser.parseString(Files.readString(Path.of(args[3]))).getAsJsonObject();

        System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x9E9E9E));
        g.fillRect(0, 0, 64, 64);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        placeholder = png.toByteArray();
        // glTF 2.0 binary: 12-byte header ("glTF", version 2, length), then one JSON chunk padded to 4 bytes
        String gltf = "{\"asset\":{\"version\":\"2.0\"},\"scene\":0,\"scenes\":[{}]}";
        byte[] json = (gltf + " ".repeat((4 - gltf.length() % 4) % 4)).getBytes(UTF_8);
        model = ByteBuffer.allocate(20 + json.length).order(ByteOrder.LITTLE_ENDIAN).putInt(0x46546C67).putInt(2)
                .putInt(20 + json.length).putInt(json.length).putInt(0x4E4F534A).put(json).array();

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // No executor: one dispatcher thread handles requests in turn, so the store needs no locks.
        server.createContext("/", CityBackend::handle);
        server.start();
        System.out.println("CityBackend počúva na https://127.0.0.1:" + args[0]);
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        String type = "application/json; charset=utf-8";
        int status = 200;
        byte[] body;
        try {
            if (path.startsWith("/api/")) {
                Req r = read(ex, path.substring(5));
                JsonObject out = new JsonObject();
                out.add("data", api(r));
                if (!r.method.equals("GET")) record(r);
                body = out.toString().getBytes(UTF_8);
            } else {
                path = dec(path);
                body = files.get(path);
                if (body != null) {
                    type = Objects.requireNonNullElse(URLConnection.guessContentTypeFromName(path), "application/octet-stream");
                } else if (path.toLowerCase().matches(".*\\.(png|jpe?g|gif|webp)")) {
                    body = placeholder;
                    type = "image/png";
                } else if (path.toLowerCase().endsWith(".glb")) {
                    body = model;
                    type = "model/gltf-binary";
                } else {
                    throw new Fail(404, "Súbor nebol nájdený");
                }
            }
        } catch (Fail f) {
            status = f.status;
            body = error(f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            body = error("Chyba servera: " + e);
        }
        System.out.println(ex.getRequestMethod() + " " + path + " -> " + status);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    static byte[] error(String message) {
        JsonObject e = new JsonObject();
        e.addProperty("error", message);
        return e.toString().getBytes(UTF_8);
    }

    static String dec(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), UTF_8);
    }

    /** Path segments after /api/, the Device header, and the urlencoded or multipart body. */
    static Req read(HttpExchange ex, String apiPath) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.seg = Arrays.stream(apiPath.split("/")).map(CityBackend::dec).toArray(String[]::new);
        r.device = Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("Device"), "");
        String contentType = Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("Content-Type"), "");
        byte[] raw = ex.getRequestBody().readAllBytes();
        if (contentType.startsWith("multipart/form-data")) {
            String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
            for (String p : new String(raw, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
                int h = p.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(h < 0 ? "" : p.substring(0, h));
                if (!name.find()) continue;
                byte[] content = p.substring(h + 4, p.length() - 2).getBytes(ISO_8859_1);
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(p.substring(0, h));
                if (file.find()) {
                    Part part = new Part();
                    part.name = name.group(1);
                    part.filename = file.group(1);
                    part.bytes = content;
                    part.path = "/data/uploads/" + (++uploads) + "/" + part.filename.replaceAll("[^A-Za-z0-9._-]", "_");
                    r.parts.add(part);
                } else {
                    r.form.put(name.group(1), new String(content, UTF_8));
                }
            }
        } else {
            for (String kv : new String(raw, UTF_8).split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0) r.form.put(URLDecoder.decode(kv.substring(0, eq), UTF_8), URLDecoder.decode(kv.substring(eq + 1), UTF_8));
            }
        }
        return r;
    }

    /** Keeps a successful form request (fields, path, device, files) and the uploaded bytes. */
    static void record(Req r) {
        JsonObject entry = new JsonObject();
        entry.addProperty("path", String.join("/", r.seg));
        entry.addProperty("device", r.device);
        r.form.forEach(entry::addProperty);
        JsonArray list = new JsonArray();
        for (Part p : r.parts) {
            files.put(p.path, p.bytes);
            JsonObject f = new JsonObject();
            f.addProperty("part", p.name);
            f.addProperty("name", p.filename);
            f.addProperty("size", p.bytes.length);
            f.addProperty("url", FILE_HOST + p.path);
            list.add(f);
        }
        entry.add("files", list);
        String key = r.seg[0] + "/" + r.seg[1];
        if (!received.has(key)) received.add(key, new JsonArray());
        received.getAsJsonArray(key).add(entry);
    }

    static JsonElement api(Req r) {
        String key = r.method + " " + r.seg[0] + "/" + (r.seg.length > 1 ? r.seg[1] : "");
        switch (key) {
            case "GET _debug/store":
                return received;
            case "GET general/partner_from_id_app": {
                JsonObject partner = db.getAsJsonObject("partner");
                if (r.seg.length < 3 || !partner.get("id_app").getAsString().equals(r.seg[2]))
                    throw new Fail(404, "Aplikácia nie je zaregistrovaná");
                return partner;
            }
            case "GET general/main_screen": {
                List<JsonObject> news = list("news");
                JsonObject main = new JsonObject();
                main.add("top", views("news", news.stream().filter(n -> n.has("top")).limit(3).toList(), r));
                main.add("events", views("event", list("event").stream().limit(3).toList(), r));
                main.add("news", views("news", news.stream().limit(5).toList(), r));
                return main;
            }
            case "GET event/items":
                return items("event", list("event"), r, 3);
            case "GET category/items":
                return array(r.seg.length > 2 && r.seg[2].equals("app_menu_module_event") ? "event_categories" : "");
            case "GET publishing/categories":
                return array("publishing_categories");
            case "GET market/categories":
                return array("market_categories");
            case "GET report/groups":
                return array("report_groups");
            case "GET esc/consumer_countries":
            case "GET esc/trader_countries":
            case "GET esc/compliant_steps":
            case "GET esc/payment_methods":
            case "GET esc/selling_methods":
                return array("esc_" + r.seg[1]);
            case "GET contact/detail":
                return db.get("contact");
            case "GET partners/items":
                return array("partners");
            case "GET notification/timeline":
                return array("timeline");
            case "GET weather/items":
                return weather();
            case "POST motion/send_sms_code":
            case "POST poll/send_sms_code":
            case "POST market/send_sms_code":
                return sms(r);
            case "POST poll/vote_without_sms":
                return vote(r, "");
            case "POST poll/vote_sms":
                checkCode(r.field("phone"), r.field("sms_code"));
                return vote(r, r.field("phone").trim());
            case "POST motion/send_with_code":
                return motion(r);
            case "POST customContent/send":
                return new JsonPrimitive("Príspevok bol odoslaný, zverejní sa po schválení.");
            case "POST report/send": {
                int group = r.intField("report_id_group");
                if (list("report_groups").stream().noneMatch(g -> g.get("id").getAsInt() == group))
                    throw new Fail(404, "Skupina hlásení " + group + " neexistuje");
                return new JsonPrimitive("Hlásenie bolo odoslané. Ďakujeme.");
            }
            case "POST esc/process_question":
            case "POST esc/process_compliant": {
                if (!r.field("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(400, "Neplatný e-mail: " + r.field("email"));
                String number = String.format("ESC-%d-%04d", LocalDate.now().getYear(), ++complaints);
                r.form.put("registration_number", number);
                return new JsonPrimitive(number);
            }
            case "GET market/item": {
                JsonObject item = find("market", r.num(2));
                item.addProperty("market_item_impressions", item.get("market_item_impressions").getAsInt() + 1);
                return view("market", item, r);
            }
            case "POST market/add":
                return marketAdd(r);
            case "PUT market/edit": {
                JsonObject item = find("market", r.num(2));
                password(item, r.field("password"));
                marketFields(item, r);
                return full(item);
            }
            case "POST market/check_password": {
                JsonObject item = find("market", r.num(2));
                password(item, r.field("password"));
                return full(item);
            }
            case "DELETE market/remove": {
                JsonObject item = find("market", r.num(2));
                password(item, r.seg.length > 3 ? r.seg[3] : "");
                db.getAsJsonArray("market").remove(item);
                return full(item);
            }
            case "POST market/add_image":
                return marketImage(r);
            case "DELETE market/remove_image": {
                JsonObject item = find("market", r.num(2));
                password(item, r.seg.length > 3 ? r.seg[3] : "");
                int imageId = r.num(4);
                JsonArray gallery = item.getAsJsonArray("gallery_portal");
                for (JsonElement g : gallery) {
                    if (g.getAsJsonObject().get("id").getAsInt() == imageId) {
                        gallery.remove(g);
                        item.addProperty("portal_image_ratio", gallery.size() > 0 ? gallery.get(0).getAsJsonObject().get("medium").getAsString() : "");
                        item.addProperty("title_image", gallery.size() > 0);
                        return new JsonPrimitive("Obrázok bol odstránený");
                    }
                }
                throw new Fail(404, "Obrázok " + imageId + " nebol nájdený");
            }
            case "POST market/show_contacts": {
                JsonObject item = find("market", r.num(2));
                // A device that once entered a valid code stays verified for the code it sends again.
                if (!r.field("code").equals(verified.get(r.device))) {
                    checkCode(lastPhone.getOrDefault(r.device, ""), r.field("code"));
                    verified.put(r.device, r.field("code"));
                }
                return full(item);
            }
        }
        // The list modules: <module>/items/<limit>/<offset>[/<categories>] and <module>/detail/<id>.
        // CMS pages are the content pages; the map module shows the spots (the app opens map items as spots).
        String c = r.seg[0].equals("cms") ? "content" : r.seg[0].equals("map") ? "spot" : r.seg[0];
        if (r.method.equals("GET") && r.seg.length > 2 && COLLECTIONS.contains(c)) {
            if (r.seg[1].equals("detail")) return view(c, find(c, r.num(2)), r);
            if (r.seg[1].equals("items")) return items(c, list(c), r, 2);
        }
        throw new Fail(404, "Neznáma požiadavka " + r.method + " /api/" + String.join("/", r.seg));
    }

    static List<JsonObject> list(String key) {
        List<JsonObject> out = new ArrayList<>();
        if (db.has(key)) db.getAsJsonArray(key).forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    static JsonArray array(String key) {
        if (!db.has(key)) throw new Fail(404, "Zoznam nebol nájdený");
        return db.getAsJsonArray(key);
    }

    static JsonObject find(String c, int id) {
        for (JsonObject o : list(c)) if (o.get("id").getAsInt() == id) return o;
        throw new Fail(404, "Položka " + id + " nebola nájdená");
    }

    static void prepend(String c, JsonObject item) {
        JsonArray all = new JsonArray();
        all.add(item);
        all.addAll(db.getAsJsonArray(c));
        db.add(c, all);
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** Category filter (ids joined by "-", "0" = all) at seg[at + 2], then limit seg[at], offset seg[at + 1]. */
    static JsonArray items(String c, List<JsonObject> all, Req r, int at) {
        if (r.seg.length > at + 2 && !r.seg[at + 2].equals("0")) {
            Set<String> ids = Set.of(r.seg[at + 2].split("-"));
            all.removeIf(o -> !ids.contains(str(o, "id_category")));
        }
        if (r.seg.length > at + 1) {
            int limit = r.num(at), offset = r.num(at + 1);
            all = all.subList(Math.min(offset, all.size()), Math.min(offset + limit, all.size()));
        }
        return views(c, all, r);
    }

    static JsonArray views(String c, List<JsonObject> items, Req r) {
        JsonArray out = new JsonArray();
        items.forEach(o -> out.add(view(c, o, r)));
        return out;
    }

    /** What a client sees of a stored item: no password, no market contacts, voted per device, counts computed. */
    static JsonObject view(String c, JsonObject item, Req r) {
        JsonObject v = full(item);
        if (c.equals("market")) {
            v.remove("market_item_contact_phone");
            v.remove("market_item_contact_email");
        }
        if (c.equals("poll")) {
            v.addProperty("voted", voters.getOrDefault(item.get("id").getAsInt(), Set.of()).contains(r.device) ? 1 : 0);
            int votes = 0;
            for (JsonElement a : item.getAsJsonArray("answers")) votes += a.getAsJsonObject().has("count") ? a.getAsJsonObject().get("count").getAsInt() : 0;
            v.addProperty("count", votes);
        }
        if (v.has("gallery_ids")) {
            JsonArray galleries = new JsonArray();
            v.remove("gallery_ids").getAsJsonArray().forEach(id -> galleries.add(find("gallery", id.getAsInt())));
            v.add("galleries", galleries);
        }
        if (v.has("galleries")) v.addProperty("gallery_count", v.getAsJsonArray("galleries").size());
        if (v.has("gallery_portal")) v.addProperty("gallery_count", v.getAsJsonArray("gallery_portal").size());
        if (v.has("documents")) v.addProperty("file_count", v.getAsJsonArray("documents").size());
        if (v.has("files")) {
            v.addProperty("file_count", v.getAsJsonArray("files").size());
            v.addProperty("advertisement_files_count", v.getAsJsonArray("files").size());
        }
        return v;
    }

    static JsonObject full(JsonObject item) {
        JsonObject v = item.deepCopy();
        v.remove("password");
        return v;
    }

    /** The seed's forecast days, dated from today. */
    static JsonArray weather() {
        String[] days = {"Pondelok", "Utorok", "Streda", "Štvrtok", "Piatok", "Sobota", "Nedeľa"};
        JsonArray out = new JsonArray();
        LocalDate day = LocalDate.now();
        for (JsonObject w : list("weather")) {
            JsonObject v = w.deepCopy();
            v.addProperty("date_format", day.format(DateTimeFormatter.ofPattern("d.M.yyyy")));
            v.addProperty("day_name", days[day.getDayOfWeek().getValue() - 1]);
            out.add(v);
            day = day.plusDays(1);
        }
        return out;
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    static JsonElement sms(Req r) {
        String phone = r.field("phone").trim();
        if (phone.isEmpty()) throw new Fail(400, "Zadajte telefónne číslo");
        String code = Integer.toString(1000 + random.nextInt(9000));
        smsCodes.put(phone, code);
        lastPhone.put(r.device, phone);
        System.out.println("SMS " + phone + " " + code);
        r.form.put("sent_code", code);
        return new JsonPrimitive("Overovací kód bol odoslaný na číslo " + phone);
    }

    static void checkCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(smsCodes.get(phone.trim())))
            throw new Fail(400, "Nesprávny overovací kód");
    }

    static void password(JsonObject item, String password) {
        if (!str(item, "password").equals(password)) throw new Fail(403, "Nesprávne heslo");
    }

    /** One vote of this device (and phone, for SMS polls) for answer "id". */
    static JsonElement vote(Req r, String phone) {
        int answerId = r.intField("id");
        for (JsonObject poll : list("poll")) {
            for (JsonElement a : poll.getAsJsonArray("answers")) {
                JsonObject answer = a.getAsJsonObject();
                if (answer.get("id").getAsInt() != answerId) continue;
                if (phone.isEmpty() && str(poll, "pool_type").equals("sms"))
                    throw new Fail(400, "Hlasovanie v tejto ankete treba overiť SMS kódom");
                Set<String> done = voters.computeIfAbsent(poll.get("id").getAsInt(), k -> new HashSet<>());
                if (done.contains(r.device) || done.contains("tel:" + phone))
                    throw new Fail(400, "V tejto ankete ste už hlasovali");
                done.add(r.device);
                if (!phone.isEmpty()) done.add("tel:" + phone);
                answer.addProperty("count", answer.has("count") ? answer.get("count").getAsInt() + 1 : 1);
                return new JsonPrimitive("Ďakujeme za váš hlas");
            }
        }
        throw new Fail(404, "Odpoveď " + answerId + " nebola nájdená");
    }

    /** A motion checked by its SMS code joins the motion list as new. */
    static JsonElement motion(Req r) {
        checkCode(r.field("motion_phone"), r.field("motion_code"));
        JsonObject m = new JsonObject();
        m.addProperty("id", nextId++);
        m.addProperty("title", r.field("motion_title"));
        m.addProperty("description", r.field("motion_desc"));
        m.addProperty("author", r.field("motion_name"));
        m.addProperty("status", "nový");
        m.addProperty("create_date", now());
        m.addProperty("portal_image", r.parts.isEmpty() ? "" : FILE_HOST + r.parts.get(0).path);
        m.addProperty("title_image", !r.parts.isEmpty());
        if (!r.field("motion_latitude").isEmpty()) {
            m.addProperty("latitude", r.field("motion_latitude"));
            m.addProperty("longitude", r.field("motion_longitude"));
        }
        prepend("motion", m);
        return new JsonPrimitive("Podnet bol odoslaný");
    }

    static void marketFields(JsonObject item, Req r) {
        item.addProperty("title", r.field("market_item_title"));
        String desc = r.field("market_item_description");
        item.addProperty("description", desc);
        item.addProperty("short_description", desc.length() > 120 ? desc.substring(0, 120) + "…" : desc);
        item.addProperty("market_item_contact_name", r.field("market_item_contact_name"));
        item.addProperty("market_item_contact_email", r.field("market_item_email"));
        item.addProperty("market_item_contact_phone", r.field("market_item_contact_phone"));
        item.addProperty("market_item_price", r.field("market_item_price"));
    }

    static JsonElement marketAdd(Req r) {
        checkCode(r.field("market_item_contact_phone"), r.field("code"));
        if (r.field("market_item_password").isEmpty()) throw new Fail(400, "Zadajte heslo inzerátu");
        JsonObject item = new JsonObject();
        item.addProperty("id", nextId++);
        marketFields(item, r);
        item.addProperty("password", r.field("market_item_password"));
        item.addProperty("create_date", now());
        item.addProperty("market_item_impressions", 0);
        item.addProperty("id_category", 0);
        item.addProperty("category_title", "");
        item.addProperty("portal_image_ratio", "");
        item.addProperty("title_image", false);
        item.add("gallery_portal", new JsonArray());
        prepend("market", item);
        return view("market", item, r);
    }

    /** The uploaded picture joins the item's gallery; the first one also becomes its list image. */
    static JsonElement marketImage(Req r) {
        JsonObject item = find("market", r.intField("market_item_id"));
        if (r.parts.isEmpty()) throw new Fail(400, "Chýba obrázok");
        for (Part p : r.parts) {
            JsonObject g = new JsonObject();
            g.addProperty("id", nextId++);
            for (String size : new String[]{"large", "medium", "small"}) g.addProperty(size, FILE_HOST + p.path);
            item.getAsJsonArray("gallery_portal").add(g);
        }
        if (str(item, "portal_image_ratio").isEmpty()) item.addProperty("portal_image_ratio", FILE_HOST + r.parts.get(0).path);
        item.addProperty("title_image", true);
        return new JsonPrimitive("Obrázok bol pridaný");
    }
}
