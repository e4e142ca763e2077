// Stand-in for the catalogue behind the Trakt and TMDb web APIs: the shows, seasons, episodes and
// people of stubs/server/data/catalogue.json, with air dates turned from day offsets into instants
// when the server starts, and the Trakt JSON of a show, season and episode.
package com.dordabex.seriesmate.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

final class Catalogue {

    private static final Gson GSON = new Gson();
    static final DateTimeFormatter TRAKT_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    static final class Show {
        final JsonObject data;
        final int trakt;
        final long tmdb;
        final long tvdb;
        final String slug;
        final String imdb;
        final String title;
        final List<Season> seasons = new ArrayList<>();

        Show(JsonObject data) {
            this.data = data;
            JsonObject ids = data.getAsJsonObject("ids");
            trakt = ids.get("trakt").getAsInt();
            tmdb = ids.get("tmdb").getAsLong();
            tvdb = ids.get("tvdb").getAsLong();
            slug = ids.get("slug").getAsString();
            imdb = ids.get("imdb").getAsString();
            title = data.get("title").getAsString();
        }

        List<Episode> episodes() {
            List<Episode> all = new ArrayList<>();
            seasons.forEach(s -> all.addAll(s.episodes));
            return all;
        }

        Instant firstAired() {
            return seasons.get(0).episodes.get(0).firstAired;
        }

        double rating() {
            return data.get("rating").getAsDouble();
        }

        int votes() {
            return data.get("votes").getAsInt();
        }
    }

    static final class Season {
        final Show show;
        final int number;
        final List<Episode> episodes = new ArrayList<>();

        Season(Show show, int number) {
            this.show = show;
            this.number = number;
        }

        int trakt() {
            // Season ids are derived from the show: Trakt id 12 and season 3 give 1203, and the
            // TMDb id is built the same way; the Trakt and TMDb APIs give each season an id of its
            // own that follows no such rule.
            return show.trakt * 100 + number;
        }

        long tmdb() {
            return show.tmdb * 100 + number;
        }
    }

    static final class Episode {
        final Season season;
        final int number;
        final int absolute;
        final String title;
        final Instant firstAired;

        Episode(Season season, int number, int absolute, String title, Instant firstAired) {
            this.season = season;
            this.number = number;
            this.absolute = absolute;
            this.title = title;
            this.firstAired = firstAired;
        }

        Show show() {
            return season.show;
        }

        int trakt() {
            // Episode ids follow the same scheme one level down: show 12, season 3, episode 4
            // gives 120304.
            return season.show.trakt * 10000 + season.number * 100 + number;
        }

        long tmdb() {
            return season.show.tmdb * 10000 + season.number * 100 + number;
        }

        int runtime() {
            return season.show.data.get("runtime").getAsInt();
        }

        boolean aired(Instant now) {
            return !firstAired.isAfter(now);
        }
    }

    final LocalDate today;
    final Instant started = Instant.now();
    final List<Show> shows = new ArrayList<>();
    final Map<Integer, JsonObject> people = new LinkedHashMap<>();
    final JsonObject user;
    final JsonArray comments;

    Catalogue(Path file) throws IOException {
        JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
        today = LocalDate.now(ZoneOffset.UTC);
        for (JsonElement element : root.getAsJsonArray("shows")) {
            Show show = new Show(element.getAsJsonObject());
            LocalTime airTime = LocalTime.parse(show.data.get("air_time").getAsString());
            int absolute = 0;
            for (JsonElement s : show.data.getAsJsonArray("seasons")) {
                JsonObject seasonData = s.getAsJsonObject();
                Season season = new Season(show, seasonData.get("number").getAsInt());
                LocalDate first = today.plusDays(seasonData.get("first_aired_offset_days").getAsInt());
                JsonArray titles = seasonData.getAsJsonArray("episodes");
                for (int i = 0; i < titles.size(); i++) {
                    Instant aired = first.plusWeeks(i).atTime(airTime).toInstant(ZoneOffset.UTC);
                    season.episodes.add(new Episode(season, i + 1, ++absolute, titles.get(i).getAsString(), aired));
                }
                show.seasons.add(season);
            }
            shows.add(show);
        }
        for (JsonElement element : root.getAsJsonArray("people")) {
            people.put(element.getAsJsonObject().get("id").getAsInt(), element.getAsJsonObject());
        }
        user = root.getAsJsonObject("user");
        comments = root.getAsJsonArray("comments");
    }

    Instant offset(int offsetDays) {
        return started.plusSeconds(offsetDays * 86400L);
    }

    static String date(Instant instant) {
        return instant == null ? null : TRAKT_DATE.format(instant);
    }

    /**
     * A show by Trakt id, slug or IMDb id, as Trakt paths name them; null when there is none.
     */
    Show show(String id) {
        return shows.stream().filter(s -> String.valueOf(s.trakt).equals(id) || s.slug.equals(id) || s.imdb.equals(id))
                .findFirst().orElse(null);
    }

    Show showByTrakt(int trakt) {
        return show(String.valueOf(trakt));
    }

    Show showByTmdb(String tmdb) {
        return shows.stream().filter(s -> String.valueOf(s.tmdb).equals(tmdb)).findFirst().orElse(null);
    }

    /**
     * The show an "ids" object of a request body names: the first id that is set decides.
     */
    Show show(JsonObject ids) {
        return ids == null ? null : shows.stream().filter(s -> num(ids, "trakt") > 0 ? num(ids, "trakt") == s.trakt
                : num(ids, "tmdb") > 0 ? num(ids, "tmdb") == s.tmdb
                : num(ids, "tvdb") > 0 ? num(ids, "tvdb") == s.tvdb
                : s.imdb.equals(str(ids, "imdb")) || s.slug.equals(str(ids, "slug"))).findFirst().orElse(null);
    }

    Season season(Show show, int number) {
        return show == null ? null : show.seasons.stream().filter(s -> s.number == number).findFirst().orElse(null);
    }

    Episode episode(Show show, int season, int number) {
        Season s = season(show, season);
        return s == null || number < 1 || number > s.episodes.size() ? null : s.episodes.get(number - 1);
    }

    /**
     * The season or episode whose Trakt id is given, as request bodies name them; null when none.
     */
    Object itemByTrakt(long trakt) {
        for (Season season : shows.stream().flatMap(s -> s.seasons.stream()).toArray(Season[]::new)) {
            if (season.trakt() == trakt) {
                return season;
            }
            for (Episode episode : season.episodes) {
                if (episode.trakt() == trakt) {
                    return episode;
                }
            }
        }
        return null;
    }

    static long num(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : 0;
    }

    static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    /**
     * A JSON object from key, value pairs; values are JSON, text, numbers, booleans or null.
     */
    static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            o.add((String) pairs[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    static JsonArray arr(Stream<? extends JsonElement> items) {
        JsonArray array = new JsonArray();
        items.forEach(array::add);
        return array;
    }

    /**
     * A show as Trakt's extended=full sends it.
     */
    JsonObject showJson(Show show) {
        List<Episode> episodes = show.episodes();
        Instant last = episodes.get(episodes.size() - 1).firstAired;
        JsonArray videos = show.data.getAsJsonArray("videos");
        JsonObject o = obj("title", show.title, "year", show.firstAired().atZone(ZoneOffset.UTC).getYear(),
                "ids", obj("trakt", show.trakt, "slug", show.slug, "imdb", show.imdb, "tmdb", show.tmdb, "tvdb", show.tvdb));
        for (String key : new String[]{"overview", "runtime", "certification", "network", "country", "homepage", "status", "rating", "votes", "language", "genres"}) {
            o.add(key, show.data.get(key));
        }
        // The air day is the weekday of the last episode's date and the time zone is always UTC,
        // whereas Trakt reports the show's own broadcast time zone.
        return merge(o, obj("first_aired", date(show.firstAired()),
                "airs", obj("day", DayOfWeek.from(last.atZone(ZoneOffset.UTC)).getDisplayName(TextStyle.FULL, Locale.ENGLISH),
                        "time", show.data.get("air_time"), "timezone", "UTC"),
                "trailer", videos.size() == 0 ? null : "https://youtube.com/watch?v=" + videos.get(0).getAsJsonObject().get("key").getAsString(),
                "updated_at", date(started), "available_translations", arr(Stream.of(show.data.get("language"))),
                "aired_episodes", episodes.stream().filter(e -> e.aired(Instant.now())).count()));
    }

    static JsonObject merge(JsonObject into, JsonObject from) {
        from.entrySet().forEach(e -> into.add(e.getKey(), e.getValue()));
        return into;
    }

    JsonObject seasonJson(Season season, boolean withEpisodes) {
        // Season rating is the show's rating, votes are a quarter of the show's (1000 becomes
        // 250), and title and overview are built text; Trakt sends each season's own values.
        JsonObject o = obj("number", season.number,
                "ids", obj("trakt", season.trakt(), "tmdb", season.tmdb(), "tvdb", season.show.tvdb * 100 + season.number),
                "rating", season.show.rating(), "votes", season.show.votes() / 4, "episode_count", season.episodes.size(),
                "aired_episodes", season.episodes.stream().filter(e -> e.aired(Instant.now())).count(),
                "title", "Season " + season.number, "overview", "Season " + season.number + " of " + season.show.title + ".",
                "first_aired", date(season.episodes.get(0).firstAired), "updated_at", date(started),
                "network", season.show.data.get("network"));
        if (withEpisodes) {
            o.add("episodes", arr(season.episodes.stream().map(this::episodeJson)));
        }
        return o;
    }

    JsonObject episodeJson(Episode e) {
        Show show = e.show();
        // Each episode likewise takes the show's rating and runtime, a twentieth of its votes
        // (1000 becomes 50) and a built overview, and its updated_at is the server start, as for
        // every item here.
        return obj("season", e.season.number, "number", e.number, "title", e.title,
                "ids", obj("trakt", e.trakt(), "tmdb", e.tmdb(), "tvdb", show.tvdb * 10000 + e.season.number * 100 + e.number),
                "number_abs", e.absolute, "overview", "Episode " + e.number + " of season " + e.season.number + " of " + show.title + ".",
                "rating", show.rating(), "votes", show.votes() / 20, "first_aired", date(e.firstAired), "updated_at", date(started),
                "available_translations", arr(Stream.of(show.data.get("language"))), "runtime", e.runtime());
    }

    /**
     * An entry of a user reply: type plus the item, with its show for seasons and episodes.
     */
    JsonObject itemEntry(Object item) {
        JsonObject o = obj("type", type(item), "show", showJson(showOf(item)));
        if (item instanceof Season) {
            o.add("season", seasonJson((Season) item, false));
        } else if (item instanceof Episode) {
            o.add("episode", episodeJson((Episode) item));
        }
        return o;
    }

    JsonElement ids(Object item) {
        return item instanceof Show ? showJson((Show) item).get("ids")
                : item instanceof Season ? seasonJson((Season) item, false).get("ids") : episodeJson((Episode) item).get("ids");
    }

    static String type(Object item) {
        return item instanceof Show ? "show" : item instanceof Season ? "season" : "episode";
    }

    static Show showOf(Object item) {
        return item instanceof Show ? (Show) item : item instanceof Season ? ((Season) item).show : ((Episode) item).show();
    }
}
