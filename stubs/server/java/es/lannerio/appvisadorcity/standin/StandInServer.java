/*
 * Stand-in for the council's servers: townhall API, city API, portal RSS feeds, events API, reverse geocoding
 * and placeholder images, answered by path on 127.0.0.1 from the data files in /standin/.
 */
package es.lannerio.appvisadorcity.standin;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class StandInServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final DateTimeFormatter RFC822 = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);

    private final JsonObject town = load("townhall.json"), city = load("city.json"), feeds = load("feeds.json");
    private final List<JsonObject> users = new ArrayList<>(), complaints = new ArrayList<>();
    /** Read notification ids by user id; complaint photos by complaint id. */
    private final Map<String, Set<String>> reads = new HashMap<>();
    private final Map<String, byte[]> photos = new HashMap<>();
    private final HttpServer server;

    private StandInServer(int port) throws IOException {
        town.getAsJsonArray("users").forEach(u -> users.add(u.getAsJsonObject()));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Port 0 takes a free port. */
    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        ((ExecutorService) server.getExecutor()).shutdownNow();
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8765).baseUrl());
    }

    private static JsonObject load(String name) {
        try (Reader in = new InputStreamReader(StandInServer.class.getResourceAsStream("/standin/" + name), UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject(); // lenient: skips the comment at the top
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            Map<String, String> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            String body = new String(ex.getRequestBody().readAllBytes(), ISO_8859_1), type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] photo = type != null && type.startsWith("multipart/")
                    ? multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), p) : form(new String(body.getBytes(ISO_8859_1), UTF_8), p);
            String path = ex.getRequestURI().getPath().replaceAll("(.)/+$", "$1");
            Object answer;
            synchronized (this) {
                answer = answer(path, p, photo);
            }
            boolean bytes = answer instanceof byte[], xml = answer instanceof String;
            byte[] out = bytes ? (byte[]) answer : (xml ? (String) answer : GSON.toJson(answer == null ? error("Not found") : answer))
                    .replace("{base}", baseUrl()).getBytes(UTF_8);
            ex.getResponseHeaders().set("Content-Type", bytes ? (path.endsWith(".png") ? "image/png" : "image/jpeg")
                    : (xml ? "application/rss+xml" : "application/json") + "; charset=UTF-8");
            ex.sendResponseHeaders(answer == null ? 404 : 200, out.length);
            ex.getResponseBody().write(out);
        }
    }

    private Object answer(String path, Map<String, String> p, byte[] photo) throws IOException {
        JsonObject user = find("user_id", p.getOrDefault("user_id", p.get("id")));
        return switch (path) {
            case "/api/login" -> (user = find("email", p.get("email"))) != null && user.get("password").getAsString().equals(p.get("password"))
                    ? shown(user) : error("L'usuari o la contrasenya no són correctes");
            case "/api/logout" -> obj("logout", true);
            case "/api/register" -> {
                if (blank(p, "email", "password") || find("email", p.get("email")) != null) {
                    yield error(blank(p, "email", "password") ? "Falten el correu o la contrasenya" : "Aquest correu ja està registrat");
                }
                users.add(user = copy(p, "user_id", String.valueOf(users.size() + 1), "email", "password", "name", "last_name", "phone"));
                yield shown(user);
            }
            case "/api/updatepassword" -> {
                if (user == null || !user.get("password").getAsString().equals(p.get("old_password")) || blank(p, "new_password")) {
                    yield error("La contrasenya actual no és correcta");
                }
                user.addProperty("password", p.get("new_password"));
                yield shown(user);
            }
            case "/api/updateonesignal" -> {
                if (user != null) {
                    user.addProperty("onesignal_player_id", p.get("onesignal_player_id"));
                }
                yield obj("user_id", user == null ? null : user.get("user_id"));
            }
            case "/api/notifications/read", "/api/notifications/bulkread" -> {
                Set<String> read = reads.computeIfAbsent(p.get("user_id"), k -> new HashSet<>());
                p.forEach((k, v) -> {
                    if (k.equals("notification_id") || k.startsWith("notification_ids[")) {
                        read.add(v);
                    }
                });
                yield path.endsWith("/read") ? obj("ok", true) : notifications(read);
            }
            case "/api/notifications" -> notifications(reads.getOrDefault(p.get("user_id"), Set.of()));
            case "/api/homescreen" -> city.get("homescreen");
            case "/api/incidencetypes" -> city.get("incidencetypes");
            case "/api/incidence" -> {
                if (blank(p, "address", "details", "type", "user_id")) {
                    yield error("Falten dades de la incidència");
                }
                String id = String.valueOf(complaints.size() + 1);
                complaints.add(user = copy(p, "id", id, "address", "latitude", "longitude", "details", "type"));
                user.addProperty("image", photo == null ? null : "{base}/uploads/" + id + ".jpg");
                photos.put(id + ".jpg", photo);
                yield user;
            }
            case "/api/pois-categories/get" -> city.get("categories");
            case "/api/pois/get" -> { // the POIs of the section asked in `category`
                JsonArray pois = new JsonArray();
                for (JsonElement e : city.getAsJsonArray("pois")) {
                    JsonObject poi = e.getAsJsonObject().deepCopy();
                    if (poi.remove("section").getAsString().equals(p.get("category"))) {
                        pois.add(poi);
                    }
                }
                yield obj("data", pois);
            }
            case "/api/routes" -> city.get("routes");
            case "/feed" -> rss("Notícies", feeds.getAsJsonArray("news"));
            case "/category/agenda/feed" -> rss("Agenda", feeds.getAsJsonArray("agenda"));
            case "/api/events" -> {
                JsonArray events = new JsonArray();
                for (JsonElement e : feeds.getAsJsonArray("events")) {
                    JsonObject ev = e.getAsJsonObject();
                    events.add(obj("title", ev.get("title"), "image", ev.get("image"), "url", ev.get("url"), "date", secs(ev, "day")));
                }
                yield blank(p, "application_id") ? error("Falta application_id") : obj("events", events);
            }
            case "/maps/api/geocode/json" -> geocode(p.getOrDefault("latlng", "0,0").split(","));
            default -> {
                Matcher m = Pattern.compile("/api/routes/(\\w+)/waypoints|/images/([\\w-]+)\\.png|/uploads/(\\w+\\.jpg)").matcher(path);
                JsonElement w = m.matches() && m.group(1) != null ? city.getAsJsonObject("waypoints").get(m.group(1)) : null;
                yield !m.matches() ? null : m.group(2) != null ? png(m.group(2)) : m.group(3) != null ? photos.get(m.group(3))
                        : w == null ? null : obj("waypoints", w);
            }
        };
    }

    /** All notifications, readed "1" for the ids in read. */
    private JsonObject notifications(Set<String> read) {
        JsonArray list = new JsonArray();
        for (JsonElement e : town.getAsJsonArray("notifications")) {
            JsonObject n = e.getAsJsonObject();
            list.add(obj("id", n.get("id"), "title", n.get("title"), "created", secs(n, "day"),
                    "readed", read.contains(n.get("id").getAsString()) ? "1" : null, "contentHtml", n.get("contentHtml")));
        }
        return obj("notifications", list);
    }

    private JsonObject find(String key, String value) {
        return users.stream().filter(u -> u.get(key).getAsString().equalsIgnoreCase(value)).findFirst().orElse(null);
    }

    /** The user as the API shows it: without password and push id. */
    private static JsonObject shown(JsonObject user) {
        JsonObject o = user.deepCopy();
        o.remove("password");
        o.remove("onesignal_player_id");
        return o;
    }

    /** An object with key = value, then the named fields of p. */
    private static JsonObject copy(Map<String, String> p, String key, String value, String... fields) {
        JsonObject o = obj(key, value);
        for (String f : fields) {
            o.addProperty(f, p.get(f));
        }
        return o;
    }

    /** A JSON object from key, value pairs. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    private static JsonObject error(String message) {
        return obj("error_msg", message);
    }

    private static boolean blank(Map<String, String> p, String... keys) {
        return Arrays.stream(keys).anyMatch(k -> p.get(k) == null || p.get(k).isBlank());
    }

    /** The data's day field (days from today) at its local "time". */
    private static ZonedDateTime date(JsonObject o, String day) {
        return LocalDate.now().plusDays(o.get(day).getAsInt()).atTime(LocalTime.parse(o.get("time").getAsString())).atZone(ZoneId.systemDefault());
    }

    private static String secs(JsonObject o, String day) {
        return String.valueOf(date(o, day).toEpochSecond());
    }

    /** RSS 2.0; agenda items (with a place) add startDate in epoch seconds and lloc, and take pubDate from "published". */
    private static String rss(String title, JsonArray items) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel><title>" + title + "</title>\n");
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject();
            boolean agenda = o.has("place");
            sb.append("<item><title>").append(xml(o, "title")).append("</title><link>").append(xml(o, "link"))
                    .append("</link><description>").append(xml(o, "description")).append("</description><pubDate>")
                    .append(RFC822.format(date(o, agenda ? "published" : "day"))).append("</pubDate><enclosure url=\"")
                    .append(xml(o, "image")).append("\" type=\"image/png\" length=\"0\"/>");
            if (agenda) {
                sb.append("<startDate>").append(secs(o, "day")).append("</startDate><lloc>").append(xml(o, "place")).append("</lloc>");
            }
            sb.append("</item>\n");
        }
        return sb.append("</channel></rss>\n").toString();
    }

    private static String xml(JsonObject o, String key) {
        return o.get(key).getAsString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The nearest address within about 500 m of lat, lng. */
    private JsonObject geocode(String[] latLng) {
        double lat = Double.parseDouble(latLng[0]), lng = Double.parseDouble(latLng[1]), best = 500;
        JsonArray results = new JsonArray();
        for (JsonElement e : city.getAsJsonArray("addresses")) {
            JsonObject a = e.getAsJsonObject();
            double d = Math.hypot((a.get("latitude").getAsDouble() - lat) * 111_200,
                    (a.get("longitude").getAsDouble() - lng) * 111_200 * Math.cos(Math.toRadians(lat)));
            if (d <= best) {
                best = d;
                results = new JsonArray();
                results.add(obj("formatted_address", a.get("address")));
            }
        }
        return obj("status", results.size() > 0 ? "OK" : "ZERO_RESULTS", "results", results);
    }

    /** A solid 64x64 PNG coloured from the image name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int[] rgb = new int[64 * 64];
        Arrays.fill(rgb, Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.6f, 0.85f));
        img.setRGB(0, 0, 64, 64, rgb, 0, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Puts the url-encoded fields of s in p; answers no photo. */
    private static byte[] form(String s, Map<String, String> p) {
        for (String pair : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
            String[] kv = pair.split("=", 2);
            p.put(URLDecoder.decode(kv[0], UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], UTF_8));
        }
        return null;
    }

    /** Puts the text parts of a multipart body (read as ISO-8859-1) in p; answers the bytes of the file part, if any. */
    private static byte[] multipart(String body, String boundary, Map<String, String> p) {
        byte[] file = null;
        for (String part : body.split("--" + Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile(" name=\"([^\"]*)\"").matcher(split < 0 ? "" : part.substring(0, split));
            if (name.find()) {
                String value = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
                if (part.substring(0, split).contains("filename=")) {
                    file = value.getBytes(ISO_8859_1);
                } else {
                    p.put(name.group(1), new String(value.getBytes(ISO_8859_1), UTF_8));
                }
            }
        }
        return file;
    }
}
