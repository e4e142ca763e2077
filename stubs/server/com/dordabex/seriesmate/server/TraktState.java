// Stand-in for a Trakt account: the signed-in user's watchlist, collection, history, ratings, hidden
// items, custom lists, comments and check-ins, kept in memory. Every write moves the matching
// sync/last_activities timestamp, and every read is computed from this state and the catalogue.
package com.dordabex.seriesmate.server;

import com.dordabex.seriesmate.server.Catalogue.Episode;
import com.dordabex.seriesmate.server.Catalogue.Season;
import com.dordabex.seriesmate.server.Catalogue.Show;
import com.dordabex.seriesmate.server.Server.HttpError;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import static com.dordabex.seriesmate.server.Catalogue.arr;
import static com.dordabex.seriesmate.server.Catalogue.date;
import static com.dordabex.seriesmate.server.Catalogue.merge;
import static com.dordabex.seriesmate.server.Catalogue.num;
import static com.dordabex.seriesmate.server.Catalogue.obj;
import static com.dordabex.seriesmate.server.Catalogue.showOf;
import static com.dordabex.seriesmate.server.Catalogue.str;
import static com.dordabex.seriesmate.server.Catalogue.type;

final class TraktState {

    private static final List<String> SECTIONS = List.of("calendar", "progress_watched", "progress_collected", "recommendations");
    private static final List<String> KINDS = List.of("movies", "shows", "seasons", "episodes");
    private static final String[][] ACTIVITIES = {
            {"movies", "watched_at", "collected_at", "rated_at", "watchlisted_at", "commented_at", "paused_at", "hidden_at"},
            {"episodes", "watched_at", "collected_at", "rated_at", "watchlisted_at", "commented_at", "paused_at"},
            {"shows", "rated_at", "watchlisted_at", "commented_at", "hidden_at"},
            {"seasons", "rated_at", "watchlisted_at", "commented_at", "hidden_at"},
            {"comments", "liked_at"},
            {"lists", "liked_at", "updated_at", "commented_at"}};

    /**
     * A dated entry: a play of an episode in the history, or an item's place in a custom list.
     */
    private record Play(int id, Episode episode, Instant at) {
        Instant until() {
            return at.plusSeconds(episode.runtime() * 60L);
        }
    }

    private record Rating(int rating, Instant at) {
    }

    static final class UserList {
        int trakt;
        String slug = "";
        final JsonObject fields = obj("description", "", "privacy", "private", "display_numbers", false,
                "allow_comments", true, "sort_by", "rank", "sort_how", "asc");
        Instant created;
        Instant updated;
        final Map<Object, Play> items = new LinkedHashMap<>();
    }

    private record Comment(int id, Object item, String user, String text, boolean spoiler, Instant created, int likes) {
    }

    /**
     * An item a request body names, with the rating it carries (0 for none).
     */
    private record Target(Object item, int rating) {
    }

    private final Catalogue cat;
    private final String avatarUrl;
    private final Map<Object, Instant> watchlist = new LinkedHashMap<>();
    private final Map<Episode, Instant> collection = new LinkedHashMap<>();
    private final List<Play> history = new ArrayList<>();
    private final Map<Object, Rating> ratings = new LinkedHashMap<>();
    private final Map<String, Map<Object, Instant>> hidden = new HashMap<>();
    private final List<UserList> lists = new ArrayList<>();
    private final List<Comment> comments = new ArrayList<>();
    private final Map<String, Instant> activities = new HashMap<>();
    private final Set<String> tokens = new HashSet<>();
    private Instant lastStamp;
    private Play checkin;
    private int nextId = 1;

    TraktState(Catalogue cat, String imagesUrl) {
        this.cat = cat;
        this.avatarUrl = imagesUrl + "original/avatar-" + username() + ".png";
        lastStamp = cat.started;
        SECTIONS.forEach(section -> hidden.put(section, new LinkedHashMap<>()));
        for (JsonElement e : cat.comments) {
            JsonObject o = e.getAsJsonObject();
            Show show = cat.showByTrakt(o.get("show").getAsInt());
            Object item = o.has("episode") ? cat.episode(show, o.get("season").getAsInt(), o.get("episode").getAsInt())
                    : o.has("season") ? cat.season(show, o.get("season").getAsInt()) : show;
            comments.add(new Comment(nextId++, item, o.get("user").getAsString(), o.get("comment").getAsString(),
                    o.has("spoiler") && o.get("spoiler").getAsBoolean(), cat.offset(o.get("offset_days").getAsInt()), o.get("likes").getAsInt()));
        }
    }

    private String username() {
        return cat.user.get("username").getAsString();
    }

    // ----------------------------------------------------------------------------------------
    // Sign-in and the user

    JsonObject token(JsonObject body) {
        // Any non-empty code or refresh_token is accepted here and earns a fresh access token,
        // whereas Trakt rejects a code or refresh token that it did not issue, that has expired or
        // that was revoked.
        if ((str(body, "code") == null || str(body, "code").isEmpty())
                && (str(body, "refresh_token") == null || str(body, "refresh_token").isEmpty())) {
            throw new HttpError(401, obj("error", "invalid_grant",
                    "error_description", "The provided authorization grant is invalid, expired or revoked."));
        }
        String access = UUID.randomUUID().toString().replace("-", "");
        tokens.add(access);
        return obj("access_token", access, "token_type", "bearer", "expires_in", 7776000,
                "refresh_token", UUID.randomUUID().toString().replace("-", ""), "scope", "public",
                "created_at", Instant.now().getEpochSecond());
    }

    void revoke(JsonObject body) {
        tokens.remove(str(body, "token"));
    }

    boolean authorized(String header) {
        return header != null && header.startsWith("Bearer ") && tokens.contains(header.substring(7).trim());
    }

    boolean isMe(String user) {
        return "me".equals(user) || username().equals(user);
    }

    /**
     * Any username other than the signed-in one gets a made-up public profile here, whereas Trakt
     * answers 404 for a user that does not exist.
     */
    JsonObject user(String username) {
        String name = isMe(username) ? username() : username;
        JsonObject o = obj("username", name, "private", false, "vip", false, "vip_ep", false, "ids", obj("slug", name));
        if (isMe(username)) {
            Stream.of("name", "location", "about", "gender", "age").forEach(key -> o.add(key, cat.user.get(key)));
            merge(o, obj("joined_at", date(cat.offset(cat.user.get("joined_offset_days").getAsInt())),
                    "images", obj("avatar", obj("full", avatarUrl))));
        }
        return o;
    }

    JsonObject settings() {
        JsonObject connections = new JsonObject();
        Stream.of("facebook", "twitter", "google", "tumblr", "medium", "slack").forEach(key -> connections.addProperty(key, false));
        return obj("user", user("me"),
                "account", obj("timezone", cat.user.get("timezone"), "date_format", "dmy", "time_24hr", true, "cover_image", null),
                "connections", connections, "limits", obj("list", obj("count", 2, "item_count", 100)));
    }

    private long ratingsOf(String type) {
        return ratings.keySet().stream().filter(i -> type(i).equals(type)).count();
    }

    private long commentsOn(String type) {
        return comments.stream().filter(c -> isMe(c.user()) && type(c.item()).equals(type)).count();
    }

    JsonObject stats() {
        JsonObject distribution = new JsonObject();
        IntStream.rangeClosed(1, 10).forEach(i -> distribution.addProperty(String.valueOf(i),
                ratings.values().stream().filter(r -> r.rating() == i).count()));
        // The movie counts and the network counts are fixed at zero in this stub, unlike Trakt,
        // which reports the user's real movie plays, watched and collected movies, and friends,
        // followers and following.
        return obj("movies", obj("plays", 0, "watched", 0, "minutes", 0, "collected", 0, "ratings", 0, "comments", 0),
                "shows", obj("watched", history.stream().map(p -> p.episode().show()).distinct().count(),
                        "collected", collection.keySet().stream().map(Episode::show).distinct().count(),
                        "ratings", ratingsOf("show"), "comments", commentsOn("show")),
                "seasons", obj("ratings", ratingsOf("season"), "comments", commentsOn("season")),
                "episodes", obj("plays", history.size(), "watched", history.stream().map(p -> p.episode()).distinct().count(),
                        "minutes", history.stream().mapToInt(p -> p.episode().runtime()).sum(), "collected", collection.size(),
                        "ratings", ratingsOf("episode"), "comments", commentsOn("episode")),
                "network", obj("friends", 0, "followers", 0, "following", 0),
                "ratings", obj("total", ratings.size(), "distribution", distribution));
    }

    JsonObject lastActivities() {
        JsonObject o = obj("all", date(activities.getOrDefault("all", cat.started)));
        for (String[] group : ACTIVITIES) {
            JsonObject part = new JsonObject();
            for (int i = 1; i < group.length; i++) {
                part.addProperty(group[i], date(activities.getOrDefault(group[0] + "." + group[i], cat.started)));
            }
            o.add(group[0], part);
        }
        return o;
    }

    /**
     * Moves the given last_activities keys (and "all") to a new instant, always later than the one
     * before, and returns it; with no keys nothing moves.
     */
    private Instant touch(String... keys) {
        Instant now = Instant.now();
        if (keys.length == 0) {
            return now;
        }
        now = now.isAfter(lastStamp) ? now : lastStamp.plusMillis(1);
        lastStamp = now;
        for (String key : keys) {
            activities.put(key, now);
        }
        activities.put("all", now);
        return now;
    }

    // ----------------------------------------------------------------------------------------
    // Request bodies and sync replies

    private static List<JsonObject> array(JsonObject o, String key) {
        List<JsonObject> list = new ArrayList<>();
        if (o != null && o.has(key) && o.get(key).isJsonArray()) {
            o.getAsJsonArray(key).forEach(e -> list.add(e.getAsJsonObject()));
        }
        return list;
    }

    /**
     * The items a sync-style body names (shows, with seasons and episodes nested under them, or
     * seasons and episodes by Trakt id), each with the rating it carries; what matches nothing
     * goes into notFound.
     */
    private List<Target> targets(JsonObject body, JsonObject notFound) {
        List<Target> targets = new ArrayList<>();
        for (JsonObject o : array(body, "shows")) {
            Show show = cat.show(o.getAsJsonObject("ids"));
            if (show == null) {
                notFound.getAsJsonArray("shows").add(o);
                continue;
            } else if (array(o, "seasons").isEmpty()) {
                targets.add(new Target(show, (int) num(o, "rating")));
            }
            for (JsonObject s : array(o, "seasons")) {
                Season season = cat.season(show, (int) num(s, "number"));
                if (season == null) {
                    notFound.getAsJsonArray("seasons").add(s);
                    continue;
                } else if (array(s, "episodes").isEmpty()) {
                    targets.add(new Target(season, (int) num(s, "rating")));
                }
                for (JsonObject e : array(s, "episodes")) {
                    Episode episode = cat.episode(show, season.number, (int) num(e, "number"));
                    if (episode == null) {
                        notFound.getAsJsonArray("episodes").add(e);
                    } else {
                        targets.add(new Target(episode, (int) num(e, "rating")));
                    }
                }
            }
        }
        for (String kind : List.of("seasons", "episodes")) {
            for (JsonObject o : array(body, kind)) {
                Object item = cat.itemByTrakt(num(o.getAsJsonObject("ids"), "trakt"));
                if (item != null && kind.equals(type(item) + "s")) {
                    targets.add(new Target(item, (int) num(o, "rating")));
                } else {
                    notFound.getAsJsonArray(kind).add(o);
                }
            }
        }
        // Movies named in a body always land in not_found here, so no sync, hide or list write in
        // this stub stores a movie, whereas Trakt handles movies alongside shows, seasons and
        // episodes.
        array(body, "movies").forEach(notFound.getAsJsonArray("movies")::add);
        return targets;
    }

    private static JsonObject counts() {
        return obj("movies", 0, "shows", 0, "seasons", 0, "episodes", 0);
    }

    private static void count(JsonObject counts, String kind, int n) {
        counts.addProperty(kind, counts.get(kind).getAsInt() + n);
    }

    private static JsonObject notFound() {
        return obj("movies", new JsonArray(), "shows", new JsonArray(), "seasons", new JsonArray(),
                "episodes", new JsonArray(), "people", new JsonArray());
    }

    private static JsonObject reply(boolean remove, JsonObject changed, JsonObject existing, JsonObject notFound) {
        return remove ? obj("deleted", changed, "not_found", notFound) : obj("added", changed, "existing", existing, "not_found", notFound);
    }

    /**
     * The episodes a show, season or episode stands for in history and collection writes.
     */
    private static List<Episode> episodes(Object item, boolean airedOnly) {
        List<Episode> list = item instanceof Show ? ((Show) item).episodes()
                : item instanceof Season ? ((Season) item).episodes : List.of((Episode) item);
        Instant now = Instant.now();
        return list.stream().filter(e -> !airedOnly || e.aired(now)).collect(Collectors.toList());
    }

    // ----------------------------------------------------------------------------------------
    // Sync: history, collection, watchlist, ratings

    /**
     * POST sync/{list} and sync/{list}/remove. History and collection take the (aired) episodes
     * a show or season stands for; watchlist and ratings take the items themselves.
     */
    JsonObject sync(String list, boolean remove, JsonObject body) {
        String field = Map.of("history", "watched_at", "collection", "collected_at",
                "watchlist", "watchlisted_at", "ratings", "rated_at").get(list);
        if (field == null) {
            throw HttpError.notFound();
        }
        JsonObject notFound = notFound();
        JsonObject changed = counts();
        JsonObject existing = counts();
        List<Target> targets = targets(body, notFound);
        boolean perEpisode = list.equals("history") || list.equals("collection");
        // Every item is stamped with the time of the request, and any watched_at, collected_at or
        // rated_at sent in the body is ignored here, whereas Trakt records the time that the body
        // gives for each item.
        Instant now = touch(targets.stream().map(t -> (perEpisode ? "episodes" : type(t.item()) + "s") + "." + field)
                .distinct().toArray(String[]::new));
        for (Target t : targets) {
            String kind = type(t.item()) + "s";
            boolean change;
            for (Episode e : perEpisode ? episodes(t.item(), !remove) : List.<Episode>of()) {
                if (list.equals("history")) {
                    int before = history.size();
                    if (remove) {
                        history.removeIf(p -> p.episode() == e);
                    } else {
                        history.add(new Play(nextId++, e, now));
                    }
                    count(changed, "episodes", Math.abs(history.size() - before));
                } else {
                    change = remove ? collection.remove(e) != null : collection.putIfAbsent(e, now) == null;
                    count(change ? changed : existing, "episodes", 1);
                }
            }
            if (list.equals("watchlist")) {
                change = remove ? watchlist.remove(t.item()) != null : watchlist.putIfAbsent(t.item(), now) == null;
                count(change ? changed : existing, kind, 1);
            } else if (list.equals("ratings") && remove) {
                count(changed, kind, ratings.remove(t.item()) != null ? 1 : 0);
            } else if (list.equals("ratings") && t.rating() >= 1 && t.rating() <= 10) {
                ratings.put(t.item(), new Rating(t.rating(), now));
                count(changed, kind, 1);
            } else if (list.equals("ratings")) {
                notFound.getAsJsonArray(kind).add(cat.ids(t.item()));
            }
        }
        return reply(remove, changed, existing, notFound);
    }

    private static boolean ofType(Object item, String plural) {
        if (plural != null && !plural.isEmpty() && !KINDS.contains(plural)) {
            throw HttpError.notFound();
        }
        return plural == null || plural.isEmpty() || plural.equals(type(item) + "s");
    }

    private Instant lastWatched(Episode episode) {
        return history.stream().filter(p -> p.episode() == episode).map(p -> p.at()).max(Comparator.naturalOrder()).orElse(null);
    }

    /**
     * GET sync/{watched|collection|watchlist|ratings}/{type}.
     */
    JsonArray syncItems(String list, String plural) {
        ofType(null, plural);
        boolean watched = list.equals("watched");
        JsonArray out = new JsonArray();
        if ((watched || list.equals("collection")) && (plural == null || plural.isEmpty() || plural.equals("shows"))) {
            for (Show show : cat.shows) {
                JsonArray seasons = new JsonArray();
                Instant last = null;
                int plays = 0;
                for (Season season : show.seasons) {
                    JsonArray eps = new JsonArray();
                    for (Episode e : season.episodes) {
                        Instant at = watched ? lastWatched(e) : collection.get(e);
                        int n = (int) history.stream().filter(p -> p.episode() == e).count();
                        if (at != null) {
                            plays += n;
                            eps.add(watched ? obj("number", e.number, "plays", n, "last_watched_at", date(at))
                                    : obj("number", e.number, "collected_at", date(at), "metadata", new JsonObject()));
                            last = last == null || at.isAfter(last) ? at : last;
                        }
                    }
                    if (eps.size() > 0) {
                        seasons.add(obj("number", season.number, "episodes", eps));
                    }
                }
                if (last != null) {
                    out.add(watched ? obj("plays", plays, "last_watched_at", date(last), "last_updated_at", date(last),
                            "show", cat.showJson(show), "seasons", seasons)
                            : obj("last_collected_at", date(last), "last_updated_at", date(last), "show", cat.showJson(show), "seasons", seasons));
                }
            }
        } else if (list.equals("watchlist")) {
            int rank = 0;
            for (Map.Entry<Object, Instant> e : watchlist.entrySet()) {
                if (ofType(e.getKey(), plural)) {
                    out.add(merge(cat.itemEntry(e.getKey()), obj("rank", ++rank, "listed_at", date(e.getValue()))));
                }
            }
        } else if (list.equals("ratings")) {
            ratings.forEach((item, r) -> {
                if (ofType(item, plural)) {
                    out.add(merge(cat.itemEntry(item), obj("rated_at", date(r.at()), "rating", r.rating())));
                }
            });
        } else if (!watched && !list.equals("collection")) {
            throw HttpError.notFound();
        }
        return out;
    }

    // ----------------------------------------------------------------------------------------
    // Progress, calendar, recommendations and charts

    private JsonObject episodeRef(Episode e) {
        return e == null ? null : obj("season", e.season.number, "number", e.number, "title", e.title, "ids", cat.ids(e));
    }

    /**
     * GET shows/{id}/progress/{watched|collection}: the aired episodes, done or not; seasons
     * hidden from that progress section are left out unless hidden=true.
     */
    JsonObject progress(Show show, boolean collected, boolean withHidden) {
        Instant now = Instant.now();
        Map<Object, Instant> hiddenSeasons = hidden.get(collected ? "progress_collected" : "progress_watched");
        JsonArray seasons = new JsonArray();
        JsonArray hiddenOut = new JsonArray();
        int aired = 0;
        int completed = 0;
        Instant last = null;
        Episode next = null;
        Episode lastEpisode = null;
        for (Season season : show.seasons) {
            if (!withHidden && hiddenSeasons.containsKey(season)) {
                hiddenOut.add(obj("number", season.number, "ids", cat.ids(season)));
                continue;
            }
            JsonArray eps = new JsonArray();
            int done = 0;
            for (Episode e : season.episodes) {
                Instant at = collected ? collection.get(e) : lastWatched(e);
                if (e.aired(now)) {
                    eps.add(obj("number", e.number, "completed", at != null, collected ? "collected_at" : "last_watched_at", date(at)));
                    done += at != null ? 1 : 0;
                    next = next == null && at == null ? e : next;
                    if (at != null && (last == null || !at.isBefore(last))) {
                        last = at;
                        lastEpisode = e;
                    }
                }
            }
            if (eps.size() > 0) {
                seasons.add(obj("number", season.number, "title", "Season " + season.number, "aired", eps.size(),
                        "completed", done, "episodes", eps));
                aired += eps.size();
                completed += done;
            }
        }
        return obj("aired", aired, "completed", completed, collected ? "last_collected_at" : "last_watched_at", date(last),
                "seasons", seasons, "hidden_seasons", hiddenOut, "next_episode", episodeRef(next), "last_episode", episodeRef(lastEpisode));
    }

    /**
     * Shows the user follows: on the watchlist (or one of their seasons or episodes), watched or
     * collected.
     */
    private Set<Show> followed() {
        Set<Show> shows = new LinkedHashSet<>();
        watchlist.keySet().forEach(i -> shows.add(showOf(i)));
        history.forEach(p -> shows.add(p.episode().show()));
        collection.keySet().forEach(e -> shows.add(e.show()));
        return shows;
    }

    JsonArray calendar(LocalDate start, int days) {
        Instant from = start.atStartOfDay().toInstant(ZoneOffset.UTC);
        Instant to = start.plusDays(days).atStartOfDay().toInstant(ZoneOffset.UTC);
        Set<Show> shows = followed();
        shows.removeAll(hidden.get("calendar").keySet());
        return arr(shows.stream().flatMap(s -> s.episodes().stream())
                .filter(e -> !e.firstAired.isBefore(from) && e.firstAired.isBefore(to))
                .sorted(Comparator.comparing(e -> e.firstAired))
                .map(e -> obj("first_aired", date(e.firstAired), "episode", cat.episodeJson(e), "show", cat.showJson(e.show()))));
    }

    /**
     * The best rated shows the user neither follows nor has hidden from recommendations.
     */
    JsonArray recommendations(int limit) {
        Set<Show> followed = followed();
        // Shows are ranked only by their catalogue rating here, whereas Trakt builds personalised
        // recommendations from the user's own activity.
        return arr(cat.shows.stream()
                .filter(s -> !followed.contains(s) && !hidden.get("recommendations").containsKey(s))
                .sorted(Comparator.comparingDouble(Show::rating).reversed())
                .limit(limit).map(cat::showJson));
    }

    /**
     * trending: by watchers (the catalogue's, plus the user while checked in); popular: by rating
     * times votes; anticipated: shows with episodes still to air, by list count (the catalogue's,
     * plus the user's lists holding the show).
     */
    List<JsonElement> chart(String kind) {
        Instant now = Instant.now();
        Map<Show, Integer> score = new LinkedHashMap<>();
        for (Show show : cat.shows) {
            if (kind.equals("trending")) {
                boolean watching = checkin != null && checkin.episode().show() == show && checkin.until().isAfter(now);
                score.put(show, show.data.get("watchers").getAsInt() + (watching ? 1 : 0));
            } else if (kind.equals("popular")) {
                score.put(show, (int) (show.rating() * show.votes()));
            } else if (show.episodes().stream().anyMatch(e -> !e.aired(now))) {
                score.put(show, show.data.get("list_count").getAsInt()
                        + (int) lists.stream().filter(l -> l.items.containsKey(show)).count());
            }
        }
        return score.entrySet().stream()
                .sorted(Map.Entry.<Show, Integer>comparingByValue().reversed())
                .map(e -> kind.equals("popular") ? cat.showJson(e.getKey())
                        : obj(kind.equals("trending") ? "watchers" : "list_count", e.getValue(), "show", cat.showJson(e.getKey())))
                .collect(Collectors.toList());
    }

    // ----------------------------------------------------------------------------------------
    // Hidden items

    private Map<Object, Instant> section(String section) {
        if (!SECTIONS.contains(section)) {
            throw HttpError.notFound();
        }
        return hidden.get(section);
    }

    List<JsonElement> hiddenItems(String section, String type) {
        return section(section).entrySet().stream()
                .filter(e -> type == null || type.isEmpty() || type.equals(type(e.getKey())))
                .map(e -> merge(cat.itemEntry(e.getKey()), obj("hidden_at", date(e.getValue()))))
                .collect(Collectors.toList());
    }

    /**
     * POST users/hidden/{section}: hides shows and seasons; episodes cannot be hidden.
     */
    JsonObject hide(String section, JsonObject body) {
        Map<Object, Instant> items = section(section);
        JsonObject notFound = notFound();
        JsonObject added = counts();
        List<Target> targets = targets(body, notFound);
        targets.stream().filter(t -> t.item() instanceof Episode).forEach(t -> notFound.getAsJsonArray("episodes").add(cat.ids(t.item())));
        targets.removeIf(t -> t.item() instanceof Episode);
        Instant now = touch(targets.stream().map(t -> type(t.item()) + "s.hidden_at").distinct().toArray(String[]::new));
        targets.forEach(t -> count(added, type(t.item()) + "s", items.putIfAbsent(t.item(), now) == null ? 1 : 0));
        return reply(false, added, counts(), notFound);
    }

    // ----------------------------------------------------------------------------------------
    // Custom lists

    UserList list(String id) {
        return lists.stream().filter(l -> l.slug.equals(id) || String.valueOf(l.trakt).equals(id)).findFirst()
                .orElseThrow(HttpError::notFound);
    }

    private JsonObject listJson(UserList list) {
        // comment_count and likes are always 0 here, whereas Trakt reports the list's real comment
        // and like counts.
        return merge(list.fields.deepCopy(), obj("created_at", date(list.created), "updated_at", date(list.updated),
                "item_count", list.items.size(), "comment_count", 0, "likes", 0,
                "ids", obj("trakt", list.trakt, "slug", list.slug), "user", user("me")));
    }

    JsonArray lists() {
        return arr(lists.stream().map(this::listJson));
    }

    /**
     * Takes the name (a new one gives a new slug) and options of a create or update body.
     */
    private void edit(UserList list, JsonObject body) {
        String name = str(body, "name") == null ? "" : str(body, "name").trim();
        if (!name.isEmpty() && !name.equals(str(list.fields, "name"))) {
            String base = name.toLowerCase(Locale.ENGLISH).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
            list.slug = base;
            for (int i = 2; lists.stream().anyMatch(l -> l != list && l.slug.equals(list.slug)); i++) {
                list.slug = base + "-" + i;
            }
            list.fields.addProperty("name", name);
        }
        for (String key : List.of("description", "privacy", "display_numbers", "allow_comments", "sort_by", "sort_how")) {
            if (body.has(key) && !body.get(key).isJsonNull()) {
                list.fields.add(key, body.get(key));
            }
        }
        list.updated = touch("lists.updated_at");
    }

    JsonObject createList(JsonObject body) {
        if (str(body, "name") == null || str(body, "name").trim().isEmpty()) {
            throw new HttpError(422, HttpError.message("name is required"));
        }
        UserList list = new UserList();
        list.trakt = nextId++;
        lists.add(list);
        edit(list, body);
        list.created = list.updated;
        return listJson(list);
    }

    JsonObject updateList(UserList list, JsonObject body) {
        edit(list, body);
        return listJson(list);
    }

    void deleteList(UserList list) {
        lists.remove(list);
        touch("lists.updated_at");
    }

    JsonArray listItems(UserList list, String plural) {
        JsonArray out = new JsonArray();
        int rank = 0;
        for (Map.Entry<Object, Play> e : list.items.entrySet()) {
            rank++;
            if (ofType(e.getKey(), plural)) {
                out.add(merge(cat.itemEntry(e.getKey()), obj("rank", rank, "id", e.getValue().id(), "listed_at", date(e.getValue().at()))));
            }
        }
        return out;
    }

    JsonObject changeListItems(UserList list, boolean remove, JsonObject body) {
        JsonObject notFound = notFound();
        JsonObject changed = counts();
        JsonObject existing = counts();
        List<Target> targets = targets(body, notFound);
        list.updated = touch("lists.updated_at");
        for (Target t : targets) {
            boolean change = remove ? list.items.remove(t.item()) != null
                    : list.items.putIfAbsent(t.item(), new Play(nextId++, null, list.updated)) == null;
            count(change ? changed : existing, type(t.item()) + "s", 1);
        }
        return merge(reply(remove, changed, existing, notFound),
                obj("list", obj("updated_at", date(list.updated), "item_count", list.items.size())));
    }

    // ----------------------------------------------------------------------------------------
    // Comments and check-ins

    private JsonObject commentJson(Comment c) {
        Rating rating = isMe(c.user()) ? ratings.get(c.item()) : null;
        return obj("id", c.id(), "parent_id", 0, "created_at", date(c.created()), "updated_at", date(c.created()),
                "comment", c.text(), "spoiler", c.spoiler(), "review", c.text().split("\\s+").length >= 200, "replies", 0,
                "likes", c.likes(), "user_rating", rating == null ? null : rating.rating, "user", user(c.user()));
    }

    /**
     * The comments on exactly this item: newest first, oldest first, or most liked first.
     */
    List<JsonElement> comments(Object item, String sort) {
        // Any sort value other than oldest or likes falls back to newest first here, whereas Trakt
        // also accepts other sort orders, such as by replies.
        Comparator<Comment> order = sort.equals("oldest") ? Comparator.comparing(c -> c.created())
                : sort.equals("likes") ? Comparator.<Comment>comparingInt(c -> c.likes()).reversed()
                : Comparator.<Comment, Instant>comparing(c -> c.created()).reversed();
        return comments.stream().filter(c -> c.item() == item).sorted(order).map(this::commentJson).collect(Collectors.toList());
    }

    /**
     * The show, season or episode a comment or check-in body names, by Trakt id or by numbers
     * under its show.
     */
    private Object item(JsonObject body) {
        JsonObject episode = body.getAsJsonObject("episode");
        JsonObject season = body.getAsJsonObject("season");
        Show show = body.has("show") ? cat.show(body.getAsJsonObject("show").getAsJsonObject("ids")) : null;
        Object item = episode != null ? cat.itemByTrakt(num(episode.getAsJsonObject("ids"), "trakt"))
                : season != null ? cat.itemByTrakt(num(season.getAsJsonObject("ids"), "trakt")) : show;
        if (item == null && episode != null) {
            item = cat.episode(show, (int) num(episode, "season"), (int) num(episode, "number"));
        } else if (item == null && season != null) {
            item = cat.season(show, (int) num(season, "number"));
        }
        if (item == null) {
            throw HttpError.notFound();
        }
        return item;
    }

    JsonObject postComment(JsonObject body) {
        // Only an empty or blank comment is refused here, while Trakt also answers 422 to a
        // comment shorter than five words.
        if (str(body, "comment") == null || str(body, "comment").trim().isEmpty()) {
            throw new HttpError(422, HttpError.message("comment is required"));
        }
        Object item = item(body);
        Comment c = new Comment(nextId++, item, username(), str(body, "comment"),
                body.has("spoiler") && body.get("spoiler").getAsBoolean(), touch(type(item) + "s.commented_at"), 0);
        comments.add(c);
        return commentJson(c);
    }

    /**
     * POST checkin: the episode joins the history at once and counts as watching for its
     * runtime, during which another check-in answers 409.
     */
    JsonObject checkin(JsonObject body) {
        Object item = item(body);
        if (!(item instanceof Episode)) {
            throw HttpError.notFound();
        }
        if (checkin != null && checkin.until().isAfter(Instant.now())) {
            throw new HttpError(409, obj("expires_at", date(checkin.until())));
        }
        checkin = new Play(nextId++, (Episode) item, touch("episodes.watched_at"));
        history.add(checkin);
        return obj("id", checkin.id(), "watched_at", date(checkin.at()), "started_at", date(checkin.at()),
                "expires_at", date(checkin.until()), "action", "checkin", "type", "episode",
                "sharing", obj("twitter", false, "tumblr", false),
                "episode", cat.episodeJson(checkin.episode()), "show", cat.showJson(checkin.episode().show()));
    }
}
