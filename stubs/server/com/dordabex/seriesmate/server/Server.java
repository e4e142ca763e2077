// Stand-in for the web APIs the app calls (they cannot be reached here): Trakt under /trakt/, TMDb
// under /tmdb/3/, the TMDb image host under /tmdb-images/ (a small solid PNG per path) and OMDb under
// /omdb/, on 127.0.0.1. Answers are computed from the catalogue in stubs/server/data (or the file the
// system property seriesmate.server.data names) and from the user's state in memory.
// Run on its own: java -cp <test classes>:<gson jar> com.dordabex.seriesmate.server.Server [port]
// (0 or none picks a free port); or in-process: Server.start(0), then applySystemProperties().
package com.dordabex.seriesmate.server;

import com.dordabex.seriesmate.server.Catalogue.Episode;
import com.dordabex.seriesmate.server.Catalogue.Season;
import com.dordabex.seriesmate.server.Catalogue.Show;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class Server {

    /**
     * Ends a request with an HTTP error status and a JSON body.
     */
    static final class HttpError extends RuntimeException {
        final int status;
        final JsonElement body;

        HttpError(int status, JsonElement body) {
            super(String.valueOf(status));
            this.status = status;
            this.body = body;
        }

        static JsonObject message(String text) {
            return Catalogue.obj("error", text);
        }

        static HttpError notFound() {
            return new HttpError(404, message("not found"));
        }
    }

    /**
     * One request: method, path segments below the API's prefix, query and JSON body.
     */
    static final class Req {
        final String method;
        final List<String> segments = new ArrayList<>();
        final Map<String, String> query = new HashMap<>();
        final List<String> args = new ArrayList<>();
        final String authorization;
        final JsonObject body;

        Req(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            authorization = exchange.getRequestHeaders().getFirst("Authorization");
            for (String part : exchange.getRequestURI().getPath().split("/")) {
                if (!part.isEmpty()) {
                    segments.add(part);
                }
            }
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
            try (InputStream in = exchange.getRequestBody()) {
                String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
                body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            }
        }

        /**
         * True when the method and the path (after the API prefix) match; each "*" segment matches
         * any one segment, and is kept in args.
         */
        boolean is(String method, String pattern) {
            String[] parts = pattern.split("/");
            if (!this.method.equals(method) || parts.length != segments.size() - 1) {
                return false;
            }
            args.clear();
            for (int i = 0; i < parts.length; i++) {
                String segment = segments.get(i + 1);
                if (parts[i].equals("*")) {
                    args.add(segment);
                } else if (!parts[i].equals(segment)) {
                    return false;
                }
            }
            return true;
        }

        String arg(int i) {
            return args.get(i);
        }

        int intArg(int i) {
            return Integer.parseInt(args.get(i));
        }

        String q(String name) {
            return query.get(name);
        }

        int q(String name, int fallback) {
            return query.containsKey(name) ? Integer.parseInt(query.get(name)) : fallback;
        }
    }

    /**
     * One answer: status, JSON (or raw bytes) and extra headers.
     */
    static final class Res {
        final int status;
        final byte[] bytes;
        final String type;
        final Map<String, String> headers = new LinkedHashMap<>();

        Res(int status, byte[] bytes, String type) {
            this.status = status;
            this.bytes = bytes;
            this.type = type;
        }

        static Res json(int status, JsonElement json) {
            return new Res(status, GSON.toJson(json).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }

        static Res ok(JsonElement json) {
            return json(200, json);
        }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in-server");
        t.setDaemon(true);
        return t;
    });
    private final Catalogue catalogue;
    private final TraktState trakt;
    private final Tmdb tmdb;

    private Server(int port) throws IOException {
        catalogue = new Catalogue(Paths.get(System.getProperty("seriesmate.server.data", "stubs/server/data/catalogue.json")));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        trakt = new TraktState(catalogue, url() + "tmdb-images/");
        tmdb = new Tmdb(catalogue);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /**
     * Starts a server on 127.0.0.1 at the given port, or a free one for 0.
     */
    public static Server start(int port) throws IOException {
        return new Server(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /**
     * The root URL, e.g. http://127.0.0.1:PORT/, ending in "/".
     */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /**
     * Points the app's four base-URL settings at this server.
     */
    public void applySystemProperties() {
        System.setProperty("seriesmate.trakt.url", url() + "trakt/");
        System.setProperty("seriesmate.tmdb.url", url() + "tmdb/3/");
        System.setProperty("seriesmate.tmdb.images.url", url() + "tmdb-images/");
        System.setProperty("seriesmate.omdb.url", url() + "omdb/");
    }

    public static void main(String[] args) throws IOException {
        Server server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stand-in server on " + server.url());
    }

    private void handle(HttpExchange exchange) throws IOException {
        Res res;
        try {
            Req req = new Req(exchange);
            synchronized (this) {
                res = route(req);
            }
        } catch (HttpError e) {
            res = Res.json(e.status, e.body);
        } catch (JsonParseException | IllegalStateException | ClassCastException | NumberFormatException e) {
            res = Res.json(400, HttpError.message("bad request: " + e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            res = Res.json(500, HttpError.message(String.valueOf(e)));
        }
        exchange.getResponseHeaders().set("Content-Type", res.type);
        res.headers.forEach(exchange.getResponseHeaders()::set);
        if (res.status == 204) {
            exchange.sendResponseHeaders(204, -1);
        } else {
            exchange.sendResponseHeaders(res.status, res.bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(res.bytes);
            }
        }
        exchange.close();
    }

    private Res route(Req req) throws IOException {
        String api = req.segments.isEmpty() ? "" : req.segments.get(0);
        switch (api) {
            case "trakt":
                return trakt(req);
            case "tmdb":
                // Neither an api_key query parameter nor a bearer token is checked here, whereas
                // TMDb answers a request without valid credentials with 401.
                if (req.segments.size() > 1 && req.segments.get(1).equals("3")) {
                    req.segments.remove(0);
                    return tmdb.route(req);
                }
                break;
            case "tmdb-images":
                if (req.segments.size() > 1 && req.method.equals("GET")) {
                    return png(req.segments.get(req.segments.size() - 1));
                }
                break;
            case "omdb":
                // Only the i parameter is read: this stub ignores apikey, which OMDb requires, and
                // never answers the t or s lookups by title that OMDb supports.
                if (req.segments.size() == 1 && req.method.equals("GET")) {
                    return tmdb.omdb(req.q("i"));
                }
                break;
            default:
        }
        throw HttpError.notFound();
    }

    /**
     * A small PNG in one colour, picked by the file name's hash.
     */
    private static Res png(String name) throws IOException {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        // Any image path, known or not, gets a 32x32 PNG in one colour in this stub, whereas the
        // TMDb image host serves the stored picture at the size the path asks for and fails for an
        // unknown file.
        g.setColor(Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.55f, 0.8f));
        g.fillRect(0, 0, 32, 32);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new Res(200, out.toByteArray(), "image/png");
    }

    /**
     * Trakt's pagination: the page of items the page and limit parameters ask for, with the
     * X-Pagination headers.
     */
    private static Res paged(Req req, List<JsonElement> items, int defaultLimit) {
        int page = Math.max(1, req.q("page", 1));
        int limit = Math.max(1, req.q("limit", defaultLimit));
        JsonArray out = new JsonArray();
        items.stream().skip((long) (page - 1) * limit).limit(limit).forEach(out::add);
        Res res = Res.ok(out);
        res.headers.put("X-Pagination-Page", String.valueOf(page));
        res.headers.put("X-Pagination-Limit", String.valueOf(limit));
        res.headers.put("X-Pagination-Page-Count", String.valueOf(Math.max(1, (items.size() + limit - 1) / limit)));
        res.headers.put("X-Pagination-Item-Count", String.valueOf(items.size()));
        return res;
    }

    private Show show(String id) {
        Show show = catalogue.show(id);
        if (show == null) {
            throw HttpError.notFound();
        }
        return show;
    }

    private Season season(Req req) {
        Season season = catalogue.season(show(req.arg(0)), req.intArg(1));
        if (season == null) {
            throw HttpError.notFound();
        }
        return season;
    }

    private Episode episode(Req req) {
        Episode episode = catalogue.episode(show(req.arg(0)), req.intArg(1), req.intArg(2));
        if (episode == null) {
            throw HttpError.notFound();
        }
        return episode;
    }

    /**
     * Only the Authorization header is checked, and only on user paths; this stub ignores the
     * trakt-api-key header that Trakt requires on every call.
     */
    private Res trakt(Req req) {
        String first = req.segments.size() > 1 ? req.segments.get(1) : "";
        boolean userPath = List.of("users", "sync", "checkin", "recommendations", "calendars").contains(first)
                || (first.equals("comments") && req.method.equals("POST"));
        if (req.is("POST", "oauth/token")) {
            return Res.ok(trakt.token(req.body));
        } else if (req.is("POST", "oauth/revoke")) {
            trakt.revoke(req.body);
            return Res.ok(new JsonObject());
        } else if (userPath && !trakt.authorized(req.authorization)) {
            return Res.json(401, HttpError.message("unauthorized"));
        } else if (first.equals("users") && req.segments.size() > 3 && !req.segments.get(2).equals("hidden")
                && !trakt.isMe(req.segments.get(2))) {
            throw HttpError.notFound();
        }
        // Users
        if (req.is("GET", "users/settings")) {
            return Res.ok(trakt.settings());
        } else if (req.is("GET", "users/hidden/*")) {
            return paged(req, trakt.hiddenItems(req.arg(0), req.q("type")), 10);
        } else if (req.is("POST", "users/hidden/*")) {
            return Res.json(201, trakt.hide(req.arg(0), req.body));
        } else if (req.is("GET", "users/*/stats")) {
            return Res.ok(trakt.stats());
        } else if (req.is("GET", "users/*/lists")) {
            return Res.ok(trakt.lists());
        } else if (req.is("POST", "users/*/lists")) {
            return Res.json(201, trakt.createList(req.body));
        } else if (req.is("PUT", "users/*/lists/*")) {
            return Res.ok(trakt.updateList(trakt.list(req.arg(1)), req.body));
        } else if (req.is("DELETE", "users/*/lists/*")) {
            trakt.deleteList(trakt.list(req.arg(1)));
            return new Res(204, new byte[0], "application/json");
        } else if (req.is("GET", "users/*/lists/*/items") || req.is("GET", "users/*/lists/*/items/*")) {
            return Res.ok(trakt.listItems(trakt.list(req.arg(1)), req.args.size() > 2 ? req.arg(2) : null));
        } else if (req.is("POST", "users/*/lists/*/items")) {
            return Res.json(201, trakt.changeListItems(trakt.list(req.arg(1)), false, req.body));
        } else if (req.is("POST", "users/*/lists/*/items/remove")) {
            return Res.ok(trakt.changeListItems(trakt.list(req.arg(1)), true, req.body));
        }
        // Sync, check-in, recommendations, calendar
        if (req.is("GET", "sync/last_activities")) {
            return Res.ok(trakt.lastActivities());
        } else if (req.is("GET", "sync/*") || req.is("GET", "sync/*/*")) {
            return Res.ok(trakt.syncItems(req.arg(0), req.args.size() > 1 ? req.arg(1) : null));
        } else if (req.is("POST", "sync/*")) {
            return Res.json(201, trakt.sync(req.arg(0), false, req.body));
        } else if (req.is("POST", "sync/*/remove")) {
            return Res.ok(trakt.sync(req.arg(0), true, req.body));
        } else if (req.is("POST", "checkin")) {
            return Res.json(201, trakt.checkin(req.body));
        } else if (req.is("GET", "recommendations/shows")) {
            return Res.ok(trakt.recommendations(Math.max(1, req.q("limit", 10))));
        } else if (req.is("GET", "calendars/my/shows") || req.is("GET", "calendars/my/shows/*") || req.is("GET", "calendars/my/shows/*/*")) {
            LocalDate start = req.args.isEmpty() ? catalogue.today : LocalDate.parse(req.arg(0));
            return Res.ok(trakt.calendar(start, req.args.size() > 1 ? Math.min(33, req.intArg(1)) : 7));
        }
        // Shows, search and comments
        if (req.is("GET", "shows/trending") || req.is("GET", "shows/popular") || req.is("GET", "shows/anticipated")) {
            return paged(req, trakt.chart(req.segments.get(2)), 10);
        } else if (req.is("GET", "shows/*")) {
            return Res.ok(catalogue.showJson(show(req.arg(0))));
        } else if (req.is("GET", "shows/*/progress/watched") || req.is("GET", "shows/*/progress/collection")) {
            return Res.ok(trakt.progress(show(req.arg(0)), req.segments.get(4).equals("collection"), "true".equals(req.q("hidden"))));
        } else if (req.is("GET", "shows/*/seasons")) {
            boolean episodes = req.q("extended") != null && req.q("extended").contains("episodes");
            return Res.ok(Catalogue.arr(show(req.arg(0)).seasons.stream().map(s -> catalogue.seasonJson(s, episodes))));
        } else if (req.is("GET", "shows/*/seasons/*")) {
            return Res.ok(catalogue.seasonJson(season(req), true).get("episodes"));
        } else if (req.is("GET", "shows/*/seasons/*/episodes/*")) {
            return Res.ok(catalogue.episodeJson(episode(req)));
        } else if (req.is("GET", "shows/*/related")) {
            List<JsonElement> out = new ArrayList<>();
            show(req.arg(0)).data.getAsJsonArray("related").forEach(id -> out.add(catalogue.showJson(catalogue.showByTrakt(id.getAsInt()))));
            return paged(req, out, 10);
        } else if (req.is("GET", "shows/*/comments") || req.is("GET", "shows/*/comments/*")) {
            return paged(req, trakt.comments(show(req.arg(0)), req.args.size() > 1 ? req.arg(1) : "newest"), 10);
        } else if (req.is("GET", "shows/*/seasons/*/comments") || req.is("GET", "shows/*/seasons/*/comments/*")) {
            return paged(req, trakt.comments(season(req), req.args.size() > 2 ? req.arg(2) : "newest"), 10);
        } else if (req.is("GET", "shows/*/seasons/*/episodes/*/comments") || req.is("GET", "shows/*/seasons/*/episodes/*/comments/*")) {
            return paged(req, trakt.comments(episode(req), req.args.size() > 3 ? req.arg(3) : "newest"), 10);
        } else if (req.is("POST", "comments")) {
            return Res.json(201, trakt.postComment(req.body));
        } else if (req.is("GET", "search/tmdb/*")) {
            Show show = catalogue.showByTmdb(req.arg(0));
            boolean hit = show != null && (req.q("type") == null || req.q("type").contains("show"));
            return paged(req, hit ? List.of(Catalogue.merge(catalogue.itemEntry(show), Catalogue.obj("score", 1000))) : List.of(), 10);
        }
        throw HttpError.notFound();
    }
}
