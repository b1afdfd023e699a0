// Stand-in for the music API's server (see README): answers what HeartService asks, from the tracks
// in tracks.json beside it, over HTTP on 127.0.0.1.
package musicapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public final class MusicApiServer {
    private static final String CATEGORIES = "/categories";

    private final HttpServer server;
    private final List<JsonObject> tracks = new ArrayList<>();

    private MusicApiServer(int port) throws IOException {
        InputStreamReader data = new InputStreamReader(
                MusicApiServer.class.getResourceAsStream("tracks.json"), StandardCharsets.UTF_8);
        for (JsonElement track : new Gson().fromJson(data, JsonArray.class)) {
            tracks.add(track.getAsJsonObject());
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on the given port, or on a free one for 0. */
    public static MusicApiServer start(int port) throws IOException {
        return new MusicApiServer(port);
    }

    /** The base URL that the app's API takes. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = queryOf(exchange.getRequestURI().getRawQuery());
        JsonArray answer = null;
        if (path.equals("/search")) {
            String term = query.getOrDefault("t", "").toLowerCase(Locale.ROOT);
            answer = page(track -> string(track, "title").toLowerCase(Locale.ROOT).contains(term)
                    || username(track).toLowerCase(Locale.ROOT).contains(term), query);
        } else if (path.equals(CATEGORIES) || path.equals(CATEGORIES + "/")) {
            Set<String> names = new LinkedHashSet<>();
            for (JsonObject track : tracks) {
                names.add(string(track, "category"));
            }
            answer = new JsonArray();
            for (String name : names) {
                JsonObject category = new JsonObject();
                category.addProperty("name", name);
                answer.add(category);
            }
        } else if (path.startsWith(CATEGORIES + "/")) {
            String name = path.substring(CATEGORIES.length() + 1).replaceAll("/$", "");
            answer = page(track -> string(track, "category").equals(name), query);
        }
        byte[] body = (answer == null ? "{\"error\":\"not found\"}" : new Gson().toJson(answer))
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The wanted tracks on the asked page: page 1 is the first, count tracks a page. */
    private JsonArray page(Predicate<JsonObject> wanted, Map<String, String> query) {
        int page = Math.max(1, Integer.parseInt(query.getOrDefault("page", "1")));
        int count = Math.max(0, Integer.parseInt(query.getOrDefault("count", "20")));
        JsonArray result = new JsonArray();
        tracks.stream().filter(wanted).skip((long) (page - 1) * count).limit(count).forEach(result::add);
        return result;
    }

    private static Map<String, String> queryOf(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static String string(JsonObject track, String name) {
        return track.has(name) ? track.get(name).getAsString() : "";
    }

    private static String username(JsonObject track) {
        return track.has("user") ? string(track.getAsJsonObject("user"), "username") : "";
    }
}
