package com.dordabex.seriesmate.server;

import com.dordabex.seriesmate.server.Catalogue.Episode;
import com.dordabex.seriesmate.server.Catalogue.Season;
import com.dordabex.seriesmate.server.Catalogue.Show;
import com.dordabex.seriesmate.server.Server.HttpError;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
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

import static com.dordabex.seriesmate.server.Catalogue.date;
import static com.dordabex.seriesmate.server.Catalogue.num;
import static com.dordabex.seriesmate.server.Catalogue.str;
import static com.dordabex.seriesmate.server.Catalogue.type;

/**
 * Stand-in for a Trakt account: the signed-in user's watchlist, collection, history, ratings,
 * hidden items, custom lists, comments and check-ins, kept in memory. Every write moves the
 * matching sync/last_activities timestamp, and every read is computed from this state and the
 * catalogue.
 */
final class TraktState {

    private static final String[] SECTIONS = {"calendar", "progress_watched", "progress_collected", "recommendations"};
    private static final String[][] ACTIVITIES = {
            {"movies", "watched_at", "collected_at", "rated_at", "watchlisted_at", "commented_at", "paused_at", "hidden_at"},
            {"episodes", "watched_at", "collected_at", "rated_at", "watchlisted_at", "commented_at", "paused_at"},
            {"shows", "rated_at", "watchlisted_at", "commented_at", "hidden_at"},
            {"seasons", "rated_at", "watchlisted_at", "commented_at", "hidden_at"},
            {"comments", "liked_at"},
            {"lists", "liked_at", "updated_at", "commented_at"}};

    private static final class Play {
        final int id;
        final Episode episode;
        final Instant at;

        Play(int id, Episode episode, Instant at) {
            this.id = id;
            this.episode = episode;
            this.at = at;
        }
    }

    private static final class Rating {
        final int rating;
        final Instant at;

        Rating(int rating, Instant at) {
            this.rating = rating;
            this.at = at;
        }
    }

    static final class UserList {
        int trakt;
        String slug;
        JsonObject fields = new JsonObject();
        Instant created;
        Instant updated;
        final Map<Object, Play> items = new LinkedHashMap<>();
    }

    private static final class Comment {
        int id;
        Object item;
        String user;
        String text;
        boolean spoiler;
        Instant created;
        int likes;
    }

    private static final class Target {
        final Object item;
        final int rating;

        Target(Object item, int rating) {
            this.item = item;
            this.rating = rating;
        }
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
        this.avatarUrl = imagesUrl + "original/avatar-" + cat.user.get("username").getAsString() + ".png";
        lastStamp = cat.started;
        for (String section : SECTIONS) {
            hidden.put(section, new LinkedHashMap<>());
        }
        for (JsonElement e : cat.comments) {
            JsonObject o = e.getAsJsonObject();
            Show show = cat.showByTrakt(o.get("show").getAsInt());
            Comment c = new Comment();
            c.id = nextId++;
            c.item = o.has("episode") ? cat.episode(show, o.get("season").getAsInt(), o.get("episode").getAsInt())
                    : o.has("season") ? cat.season(show, o.get("season").getAsInt()) : show;
            c.user = o.get("user").getAsString();
            c.text = o.get("comment").getAsString();
            c.spoiler = o.has("spoiler") && o.get("spoiler").getAsBoolean();
            c.likes = o.get("likes").getAsInt();
            c.created = cat.offset(o.get("offset_days").getAsInt());
            comments.add(c);
        }
    }

    // ----------------------------------------------------------------------------------------
    // Sign-in

    JsonObject token(JsonObject body) {
        String grant = "refresh_token".equals(str(body, "grant_type")) ? "refresh_token" : "code";
        if (str(body, grant) == null || str(body, grant).isEmpty()) {
            JsonObject error = new JsonObject();
            error.addProperty("error", "invalid_grant");
            error.addProperty("error_description", "The provided authorization grant is invalid, expired or revoked.");
            throw new HttpError(401, error);
        }
        String access = UUID.randomUUID().toString().replace("-", "");
        tokens.add(access);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", access);
        o.addProperty("token_type", "bearer");
        o.addProperty("expires_in", 7776000);
        o.addProperty("refresh_token", UUID.randomUUID().toString().replace("-", ""));
        o.addProperty("scope", "public");
        o.addProperty("created_at", Instant.now().getEpochSecond());
        return o;
    }

    void revoke(JsonObject body) {
        tokens.remove(str(body, "token"));
    }

    boolean authorized(String header) {
        return header != null && header.startsWith("Bearer ") && tokens.contains(header.substring(7).trim());
    }

    boolean isMe(String user) {
        return "me".equals(user) || cat.user.get("username").getAsString().equals(user);
    }

    // ----------------------------------------------------------------------------------------
    // Users

    JsonObject user(String username) {
        boolean me = isMe(username);
        JsonObject o = new JsonObject();
        o.addProperty("username", me ? cat.user.get("username").getAsString() : username);
        o.addProperty("private", false);
        o.addProperty("vip", false);
        o.addProperty("vip_ep", false);
        JsonObject ids = new JsonObject();
        ids.addProperty("slug", o.get("username").getAsString());
        o.add("ids", ids);
        if (me) {
            for (String key : new String[]{"name", "location", "about", "gender", "age"}) {
                o.add(key, cat.user.get(key));
            }
            o.addProperty("joined_at", date(cat.offset(cat.user.get("joined_offset_days").getAsInt())));
            JsonObject avatar = new JsonObject();
            avatar.addProperty("full", avatarUrl);
            JsonObject images = new JsonObject();
            images.add("avatar", avatar);
            o.add("images", images);
        }
        return o;
    }

    JsonObject settings() {
        JsonObject account = new JsonObject();
        account.add("timezone", cat.user.get("timezone"));
        account.addProperty("date_format", "dmy");
        account.addProperty("time_24hr", true);
        account.add("cover_image", JsonNull.INSTANCE);
        JsonObject connections = new JsonObject();
        for (String key : new String[]{"facebook", "twitter", "google", "tumblr", "medium", "slack"}) {
            connections.addProperty(key, false);
        }
        JsonObject o = new JsonObject();
        o.add("user", user("me"));
        o.add("account", account);
        o.add("connections", connections);
        JsonObject limits = new JsonObject();
        JsonObject list = new JsonObject();
        list.addProperty("count", 2);
        list.addProperty("item_count", 100);
        limits.add("list", list);
        o.add("limits", limits);
        return o;
    }

    JsonObject stats() {
        Map<String, JsonObject> parts = new LinkedHashMap<>();
        for (String part : new String[]{"movies", "shows", "seasons", "episodes", "network"}) {
            parts.put(part, new JsonObject());
        }
        for (String key : new String[]{"plays", "watched", "minutes", "collected", "ratings", "comments"}) {
            parts.get("movies").addProperty(key, 0);
        }
        for (String key : new String[]{"friends", "followers", "following"}) {
            parts.get("network").addProperty(key, 0);
        }
        JsonObject episodes = parts.get("episodes");
        episodes.addProperty("plays", history.size());
        episodes.addProperty("watched", history.stream().map(p -> p.episode).distinct().count());
        episodes.addProperty("minutes", history.stream().mapToInt(p -> p.episode.runtime()).sum());
        episodes.addProperty("collected", collection.size());
        JsonObject shows = parts.get("shows");
        shows.addProperty("watched", history.stream().map(p -> p.episode.show()).distinct().count());
        shows.addProperty("collected", collection.keySet().stream().map(Episode::show).distinct().count());
        for (String type : new String[]{"show", "season", "episode"}) {
            JsonObject part = parts.get(type + "s");
            part.addProperty("ratings", ratings.keySet().stream().filter(i -> type(i).equals(type)).count());
            part.addProperty("comments", comments.stream().filter(c -> isMe(c.user) && type(c.item).equals(type)).count());
        }
        JsonObject distribution = new JsonObject();
        for (int i = 1; i <= 10; i++) {
            final int value = i;
            distribution.addProperty(String.valueOf(i), ratings.values().stream().filter(r -> r.rating == value).count());
        }
        JsonObject rated = new JsonObject();
        rated.addProperty("total", ratings.size());
        rated.add("distribution", distribution);
        JsonObject o = new JsonObject();
        parts.forEach(o::add);
        o.add("ratings", rated);
        return o;
    }

    JsonObject lastActivities() {
        JsonObject o = new JsonObject();
        o.addProperty("all", date(activities.getOrDefault("all", cat.started)));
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
     * A new instant for a write, always later than the one before, so each write moves
     * last_activities.
     */
    private Instant touch(String... keys) {
        Instant now = Instant.now();
        if (keys.length == 0) {
            return now;
        }
        if (!now.isAfter(lastStamp)) {
            now = lastStamp.plusMillis(1);
        }
        lastStamp = now;
        for (String key : keys) {
            activities.put(key, now);
        }
        activities.put("all", now);
        return now;
    }

    // ----------------------------------------------------------------------------------------
    // Request bodies

    private static List<JsonElement> array(JsonObject o, String key) {
        List<JsonElement> list = new ArrayList<>();
        if (o != null && o.has(key) && o.get(key).isJsonArray()) {
            o.getAsJsonArray(key).forEach(list::add);
        }
        return list;
    }

    private static int rating(JsonObject o) {
        return (int) num(o, "rating");
    }

    /**
     * The items a sync-style body names (shows, seasons and episodes nested under shows, or
     * seasons and episodes by Trakt id); what matches nothing goes into notFound.
     */
    private List<Target> targets(JsonObject body, JsonObject notFound) {
        List<Target> targets = new ArrayList<>();
        for (JsonElement e : array(body, "shows")) {
            Show show = cat.show(e.getAsJsonObject().getAsJsonObject("ids"));
            if (show == null) {
                notFound.getAsJsonArray("shows").add(e);
            } else if (array(e.getAsJsonObject(), "seasons").isEmpty()) {
                targets.add(new Target(show, rating(e.getAsJsonObject())));
            }
            for (JsonElement s : show == null ? new ArrayList<JsonElement>() : array(e.getAsJsonObject(), "seasons")) {
                Season season = cat.season(show, (int) num(s.getAsJsonObject(), "number"));
                if (season == null) {
                    notFound.getAsJsonArray("seasons").add(s);
                } else if (array(s.getAsJsonObject(), "episodes").isEmpty()) {
                    targets.add(new Target(season, rating(s.getAsJsonObject())));
                }
                for (JsonElement ep : season == null ? new ArrayList<JsonElement>() : array(s.getAsJsonObject(), "episodes")) {
                    Episode episode = cat.episode(show, season.number, (int) num(ep.getAsJsonObject(), "number"));
                    if (episode == null) {
                        notFound.getAsJsonArray("episodes").add(ep);
                    } else {
                        targets.add(new Target(episode, rating(ep.getAsJsonObject())));
                    }
                }
            }
        }
        for (String kind : new String[]{"seasons", "episodes"}) {
            for (JsonElement e : array(body, kind)) {
                Object item = cat.itemByTrakt(num(e.getAsJsonObject().getAsJsonObject("ids"), "trakt"));
                if (item != null && kind.equals(type(item) + "s")) {
                    targets.add(new Target(item, rating(e.getAsJsonObject())));
                } else {
                    notFound.getAsJsonArray(kind).add(e);
                }
            }
        }
        array(body, "movies").forEach(notFound.getAsJsonArray("movies")::add);
        return targets;
    }

    private static JsonObject counts() {
        JsonObject o = new JsonObject();
        for (String kind : new String[]{"movies", "shows", "seasons", "episodes"}) {
            o.addProperty(kind, 0);
        }
        return o;
    }

    private static void count(JsonObject counts, String kind, int n) {
        counts.addProperty(kind, counts.get(kind).getAsInt() + n);
    }

    private static JsonObject notFound() {
        JsonObject o = new JsonObject();
        for (String kind : new String[]{"movies", "shows", "seasons", "episodes", "people"}) {
            o.add(kind, new JsonArray());
        }
        return o;
    }

    private static JsonObject reply(boolean remove, JsonObject changed, JsonObject existing, JsonObject notFound) {
        JsonObject o = new JsonObject();
        o.add(remove ? "deleted" : "added", changed);
        if (!remove) {
            o.add("existing", existing);
        }
        o.add("not_found", notFound);
        return o;
    }

    /**
     * The episodes a show, season or episode stands for in history and collection writes.
     */
    private static List<Episode> episodes(Object item, boolean airedOnly) {
        List<Episode> list = item instanceof Show ? ((Show) item).episodes()
                : item instanceof Season ? new ArrayList<>(((Season) item).episodes) : List.of((Episode) item);
        Instant now = Instant.now();
        return list.stream().filter(e -> !airedOnly || e.aired(now)).collect(Collectors.toList());
    }

    // ----------------------------------------------------------------------------------------
    // Sync: history, collection, watchlist, ratings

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
        Instant now = touch(targets.stream().map(t -> (perEpisode ? "episodes" : type(t.item) + "s") + "." + field)
                .distinct().toArray(String[]::new));
        for (Target t : targets) {
            String kind = type(t.item) + "s";
            boolean change;
            for (Episode e : perEpisode ? episodes(t.item, !remove) : List.<Episode>of()) {
                if (list.equals("history")) {
                    int before = history.size();
                    if (remove) {
                        history.removeIf(p -> p.episode == e);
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
                change = remove ? watchlist.remove(t.item) != null : watchlist.putIfAbsent(t.item, now) == null;
                count(change ? changed : existing, kind, 1);
            } else if (list.equals("ratings") && remove) {
                count(changed, kind, ratings.remove(t.item) != null ? 1 : 0);
            } else if (list.equals("ratings") && t.rating >= 1 && t.rating <= 10) {
                ratings.put(t.item, new Rating(t.rating, now));
                count(changed, kind, 1);
            } else if (list.equals("ratings")) {
                notFound.getAsJsonArray(kind).add(cat.ids(t.item));
            }
        }
        return reply(remove, changed, existing, notFound);
    }

    private static boolean ofType(Object item, String plural) {
        return plural == null || plural.isEmpty() || plural.equals(type(item) + "s");
    }

    private static void checkType(String plural) {
        if (plural != null && !plural.isEmpty() && !List.of("movies", "shows", "seasons", "episodes").contains(plural)) {
            throw HttpError.notFound();
        }
    }

    private Instant lastWatched(Episode episode) {
        return history.stream().filter(p -> p.episode == episode).map(p -> p.at).max(Comparator.naturalOrder()).orElse(null);
    }

    private static Instant latest(Instant a, Instant b) {
        return a == null || (b != null && b.isAfter(a)) ? b : a;
    }

    /**
     * GET sync/{watched|collection|watchlist|ratings}/{type}.
     */
    JsonArray syncItems(String list, String plural) {
        checkType(plural);
        JsonArray out = new JsonArray();
        boolean watched = list.equals("watched");
        if (watched || list.equals("collection")) {
            if (plural == null || plural.isEmpty() || plural.equals("shows")) {
                for (Show show : cat.shows) {
                    JsonArray seasons = new JsonArray();
                    Instant last = null;
                    int plays = 0;
                    for (Season season : show.seasons) {
                        JsonArray eps = new JsonArray();
                        for (Episode e : season.episodes) {
                            Instant at = watched ? lastWatched(e) : collection.get(e);
                            if (at != null) {
                                JsonObject ep = new JsonObject();
                                ep.addProperty("number", e.number);
                                if (watched) {
                                    int n = (int) history.stream().filter(p -> p.episode == e).count();
                                    plays += n;
                                    ep.addProperty("plays", n);
                                    ep.addProperty("last_watched_at", date(at));
                                } else {
                                    ep.addProperty("collected_at", date(at));
                                    ep.add("metadata", new JsonObject());
                                }
                                eps.add(ep);
                                last = latest(last, at);
                            }
                        }
                        if (eps.size() > 0) {
                            JsonObject s = new JsonObject();
                            s.addProperty("number", season.number);
                            s.add("episodes", eps);
                            seasons.add(s);
                        }
                    }
                    if (last != null) {
                        JsonObject o = new JsonObject();
                        if (watched) {
                            o.addProperty("plays", plays);
                        }
                        o.addProperty(watched ? "last_watched_at" : "last_collected_at", date(last));
                        o.addProperty("last_updated_at", date(last));
                        o.add("show", cat.showJson(show));
                        o.add("seasons", seasons);
                        out.add(o);
                    }
                }
            }
        } else if (list.equals("watchlist")) {
            int rank = 0;
            for (Map.Entry<Object, Instant> e : watchlist.entrySet()) {
                if (ofType(e.getKey(), plural)) {
                    JsonObject o = cat.itemEntry(e.getKey());
                    o.addProperty("rank", ++rank);
                    o.addProperty("listed_at", date(e.getValue()));
                    out.add(o);
                }
            }
        } else if (list.equals("ratings")) {
            for (Map.Entry<Object, Rating> e : ratings.entrySet()) {
                if (ofType(e.getKey(), plural)) {
                    JsonObject o = cat.itemEntry(e.getKey());
                    o.addProperty("rated_at", date(e.getValue().at));
                    o.addProperty("rating", e.getValue().rating);
                    out.add(o);
                }
            }
        } else {
            throw HttpError.notFound();
        }
        return out;
    }

    // ----------------------------------------------------------------------------------------
    // Progress, calendar, recommendations and charts

    private static JsonObject episodeRef(Episode e, Catalogue cat) {
        JsonObject full = cat.episodeJson(e);
        JsonObject o = new JsonObject();
        for (String key : new String[]{"season", "number", "title", "ids"}) {
            o.add(key, full.get(key));
        }
        return o;
    }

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
                JsonObject h = new JsonObject();
                h.addProperty("number", season.number);
                h.add("ids", cat.ids(season));
                hiddenOut.add(h);
                continue;
            }
            JsonArray eps = new JsonArray();
            int seasonCompleted = 0;
            for (Episode e : season.episodes) {
                if (!e.aired(now)) {
                    continue;
                }
                Instant at = collected ? collection.get(e) : lastWatched(e);
                JsonObject ep = new JsonObject();
                ep.addProperty("number", e.number);
                ep.addProperty("completed", at != null);
                ep.addProperty(collected ? "collected_at" : "last_watched_at", date(at));
                eps.add(ep);
                if (at != null) {
                    seasonCompleted++;
                    if (last == null || !at.isBefore(last)) {
                        last = at;
                        lastEpisode = e;
                    }
                } else if (next == null) {
                    next = e;
                }
            }
            if (eps.size() > 0) {
                JsonObject s = new JsonObject();
                s.addProperty("number", season.number);
                s.addProperty("title", "Season " + season.number);
                s.addProperty("aired", eps.size());
                s.addProperty("completed", seasonCompleted);
                s.add("episodes", eps);
                seasons.add(s);
                aired += eps.size();
                completed += seasonCompleted;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("aired", aired);
        o.addProperty("completed", completed);
        o.addProperty(collected ? "last_collected_at" : "last_watched_at", date(last));
        o.add("seasons", seasons);
        o.add("hidden_seasons", hiddenOut);
        o.add("next_episode", next == null ? JsonNull.INSTANCE : episodeRef(next, cat));
        o.add("last_episode", lastEpisode == null ? JsonNull.INSTANCE : episodeRef(lastEpisode, cat));
        return o;
    }

    /**
     * Shows the user follows: on the watchlist (or one of their seasons or episodes), watched or
     * collected.
     */
    private Set<Show> followed() {
        Set<Show> shows = new LinkedHashSet<>();
        watchlist.keySet().forEach(i -> shows.add(Catalogue.showOf(i)));
        history.forEach(p -> shows.add(p.episode.show()));
        collection.keySet().forEach(e -> shows.add(e.show()));
        return shows;
    }

    JsonArray calendar(LocalDate start, int days) {
        Instant from = start.atStartOfDay().toInstant(ZoneOffset.UTC);
        Instant to = start.plusDays(days).atStartOfDay().toInstant(ZoneOffset.UTC);
        Set<Show> shows = followed();
        shows.removeAll(hidden.get("calendar").keySet());
        JsonArray out = new JsonArray();
        shows.stream().flatMap(s -> s.episodes().stream())
                .filter(e -> !e.firstAired.isBefore(from) && e.firstAired.isBefore(to))
                .sorted(Comparator.comparing(e -> e.firstAired))
                .forEach(e -> {
                    JsonObject o = new JsonObject();
                    o.addProperty("first_aired", date(e.firstAired));
                    o.add("episode", cat.episodeJson(e));
                    o.add("show", cat.showJson(e.show()));
                    out.add(o);
                });
        return out;
    }

    /**
     * The best rated shows the user neither follows nor has hidden from recommendations.
     */
    JsonArray recommendations(int limit) {
        Set<Show> followed = followed();
        JsonArray out = new JsonArray();
        cat.shows.stream()
                .filter(s -> !followed.contains(s) && !hidden.get("recommendations").containsKey(s))
                .sorted(Comparator.comparingDouble(Show::rating).reversed())
                .limit(limit)
                .forEach(s -> out.add(cat.showJson(s)));
        return out;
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
                boolean watching = checkin != null && checkin.episode.show() == show
                        && checkin.at.plusSeconds(checkin.episode.runtime() * 60L).isAfter(now);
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
                .map(e -> {
                    if (kind.equals("popular")) {
                        return cat.showJson(e.getKey());
                    }
                    JsonObject o = new JsonObject();
                    o.addProperty(kind.equals("trending") ? "watchers" : "list_count", e.getValue());
                    o.add("show", cat.showJson(e.getKey()));
                    return o;
                })
                .collect(Collectors.toList());
    }

    // ----------------------------------------------------------------------------------------
    // Hidden items

    private static void checkSection(String section) {
        if (!List.of(SECTIONS).contains(section)) {
            throw HttpError.notFound();
        }
    }

    List<JsonElement> hiddenItems(String section, String type) {
        checkSection(section);
        List<JsonElement> out = new ArrayList<>();
        hidden.get(section).forEach((item, at) -> {
            if (type == null || type.isEmpty() || type.equals(type(item))) {
                JsonObject o = cat.itemEntry(item);
                o.addProperty("hidden_at", date(at));
                out.add(o);
            }
        });
        return out;
    }

    JsonObject hide(String section, JsonObject body) {
        checkSection(section);
        JsonObject notFound = notFound();
        JsonObject added = counts();
        List<Target> targets = targets(body, notFound);
        for (Target t : targets) {
            if (t.item instanceof Episode) {
                notFound.getAsJsonArray("episodes").add(cat.ids(t.item));
            }
        }
        targets.removeIf(t -> t.item instanceof Episode);
        Instant now = touch(targets.stream().map(t -> type(t.item) + "s.hidden_at").distinct().toArray(String[]::new));
        for (Target t : targets) {
            count(added, type(t.item) + "s", hidden.get(section).putIfAbsent(t.item, now) == null ? 1 : 0);
        }
        return reply(false, added, counts(), notFound);
    }

    // ----------------------------------------------------------------------------------------
    // Custom lists

    UserList list(String id) {
        for (UserList list : lists) {
            if (list.slug.equals(id) || String.valueOf(list.trakt).equals(id)) {
                return list;
            }
        }
        throw HttpError.notFound();
    }

    private JsonObject listJson(UserList list) {
        JsonObject o = new JsonObject();
        list.fields.entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        o.addProperty("created_at", date(list.created));
        o.addProperty("updated_at", date(list.updated));
        o.addProperty("item_count", list.items.size());
        o.addProperty("comment_count", 0);
        o.addProperty("likes", 0);
        JsonObject ids = new JsonObject();
        ids.addProperty("trakt", list.trakt);
        ids.addProperty("slug", list.slug);
        o.add("ids", ids);
        o.add("user", user("me"));
        return o;
    }

    JsonArray lists() {
        JsonArray out = new JsonArray();
        lists.forEach(l -> out.add(listJson(l)));
        return out;
    }

    /**
     * Sets the list's name (and slug) and options from a create or update body.
     */
    private void edit(UserList list, JsonObject body) {
        String name = str(body, "name");
        if (name != null && !name.trim().isEmpty() && !name.equals(str(list.fields, "name"))) {
            String base = name.trim().toLowerCase(Locale.ENGLISH).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
            list.slug = base;
            for (int i = 2; lists.stream().anyMatch(l -> l != list && l.slug.equals(list.slug)); i++) {
                list.slug = base + "-" + i;
            }
            list.fields.addProperty("name", name.trim());
        }
        for (String key : new String[]{"description", "privacy", "display_numbers", "allow_comments", "sort_by", "sort_how"}) {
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
        list.slug = "";
        list.fields.addProperty("description", "");
        list.fields.addProperty("privacy", "private");
        list.fields.addProperty("display_numbers", false);
        list.fields.addProperty("allow_comments", true);
        list.fields.addProperty("sort_by", "rank");
        list.fields.addProperty("sort_how", "asc");
        edit(list, body);
        list.created = list.updated;
        lists.add(list);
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
        checkType(plural);
        JsonArray out = new JsonArray();
        int rank = 0;
        for (Map.Entry<Object, Play> e : list.items.entrySet()) {
            rank++;
            if (ofType(e.getKey(), plural)) {
                JsonObject o = cat.itemEntry(e.getKey());
                o.addProperty("rank", rank);
                o.addProperty("id", e.getValue().id);
                o.addProperty("listed_at", date(e.getValue().at));
                out.add(o);
            }
        }
        return out;
    }

    JsonObject changeListItems(UserList list, boolean remove, JsonObject body) {
        JsonObject notFound = notFound();
        JsonObject changed = counts();
        JsonObject existing = counts();
        List<Target> targets = targets(body, notFound);
        Instant at = touch("lists.updated_at");
        list.updated = at;
        for (Target t : targets) {
            boolean change = remove ? list.items.remove(t.item) != null
                    : list.items.putIfAbsent(t.item, new Play(nextId++, null, at)) == null;
            count(change ? changed : existing, type(t.item) + "s", 1);
        }
        JsonObject o = reply(remove, changed, existing, notFound);
        JsonObject summary = new JsonObject();
        summary.addProperty("updated_at", date(at));
        summary.addProperty("item_count", list.items.size());
        o.add("list", summary);
        return o;
    }

    // ----------------------------------------------------------------------------------------
    // Comments and check-ins

    private JsonObject commentJson(Comment c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("parent_id", 0);
        o.addProperty("created_at", date(c.created));
        o.addProperty("updated_at", date(c.created));
        o.addProperty("comment", c.text);
        o.addProperty("spoiler", c.spoiler);
        o.addProperty("review", c.text.split("\\s+").length >= 200);
        o.addProperty("replies", 0);
        o.addProperty("likes", c.likes);
        Rating rating = isMe(c.user) ? ratings.get(c.item) : null;
        o.addProperty("user_rating", rating == null ? null : rating.rating);
        o.add("user", user(c.user));
        return o;
    }

    /**
     * The comments on exactly this item, sorted by newest, oldest, likes or replies.
     */
    List<JsonElement> comments(Object item, String sort) {
        Comparator<Comment> order = sort.equals("oldest") ? Comparator.comparing(c -> c.created)
                : sort.equals("likes") ? Comparator.<Comment>comparingInt(c -> c.likes).reversed()
                : Comparator.<Comment, Instant>comparing(c -> c.created).reversed();
        return comments.stream().filter(c -> c.item == item).sorted(order)
                .map(this::commentJson).collect(Collectors.toList());
    }

    /**
     * The show, season or episode a comment or check-in body names.
     */
    private Object item(JsonObject body) {
        JsonObject episode = body.getAsJsonObject("episode");
        JsonObject season = body.getAsJsonObject("season");
        Show show = cat.show(body.getAsJsonObject("show"));
        Object item = episode != null ? cat.itemByTrakt(num(episode.getAsJsonObject("ids"), "trakt"))
                : season != null ? cat.itemByTrakt(num(season.getAsJsonObject("ids"), "trakt")) : show;
        if (item == null && episode != null && show != null) {
            item = cat.episode(show, (int) num(episode, "season"), (int) num(episode, "number"));
        }
        if (item == null && season != null && show != null) {
            item = cat.season(show, (int) num(season, "number"));
        }
        if (item == null) {
            throw HttpError.notFound();
        }
        return item;
    }

    JsonObject postComment(JsonObject body) {
        String text = str(body, "comment");
        if (text == null || text.trim().isEmpty()) {
            throw new HttpError(422, HttpError.message("comment is required"));
        }
        Comment c = new Comment();
        c.id = nextId++;
        c.item = item(body);
        c.user = cat.user.get("username").getAsString();
        c.text = text;
        c.spoiler = body.has("spoiler") && body.get("spoiler").getAsBoolean();
        c.created = touch(type(c.item) + "s.commented_at");
        comments.add(c);
        return commentJson(c);
    }

    /**
     * Checks in to an episode: it joins the history at once and counts as watching for its
     * runtime, during which another check-in answers 409.
     */
    JsonObject checkin(JsonObject body) {
        Object item = item(body);
        if (!(item instanceof Episode)) {
            throw HttpError.notFound();
        }
        Episode episode = (Episode) item;
        Instant now = Instant.now();
        if (checkin != null && checkin.at.plusSeconds(checkin.episode.runtime() * 60L).isAfter(now)) {
            JsonObject busy = new JsonObject();
            busy.addProperty("expires_at", date(checkin.at.plusSeconds(checkin.episode.runtime() * 60L)));
            throw new HttpError(409, busy);
        }
        checkin = new Play(nextId++, episode, touch("episodes.watched_at"));
        history.add(checkin);
        JsonObject o = new JsonObject();
        o.addProperty("id", checkin.id);
        o.addProperty("watched_at", date(checkin.at));
        o.addProperty("started_at", date(checkin.at));
        o.addProperty("expires_at", date(checkin.at.plusSeconds(episode.runtime() * 60L)));
        o.addProperty("action", "checkin");
        o.addProperty("type", "episode");
        JsonObject sharing = new JsonObject();
        sharing.addProperty("twitter", false);
        sharing.addProperty("tumblr", false);
        o.add("sharing", sharing);
        o.add("episode", cat.episodeJson(episode));
        o.add("show", cat.showJson(episode.show()));
        return o;
    }
}
