package com.dordabex.seriesmate.server;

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

/**
 * Stand-in for the catalogue behind the Trakt and TMDb web APIs: the shows, seasons, episodes and
 * people of stubs/server/data/catalogue.json, with air dates turned from day offsets into instants
 * when the server starts, and the Trakt JSON of a show, season and episode.
 */
final class Catalogue {

    static final DateTimeFormatter TRAKT_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    final class Show {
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

    final class Season {
        final Show show;
        final int number;
        final List<Episode> episodes = new ArrayList<>();

        Season(Show show, int number) {
            this.show = show;
            this.number = number;
        }

        int trakt() {
            return show.trakt * 100 + number;
        }

        long tmdb() {
            return show.tmdb * 100 + number;
        }
    }

    final class Episode {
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
        for (Show show : shows) {
            if (String.valueOf(show.trakt).equals(id) || show.slug.equals(id) || show.imdb.equals(id)) {
                return show;
            }
        }
        return null;
    }

    Show showByTrakt(int trakt) {
        return show(String.valueOf(trakt));
    }

    Show showByTmdb(String tmdb) {
        for (Show show : shows) {
            if (String.valueOf(show.tmdb).equals(tmdb)) {
                return show;
            }
        }
        return null;
    }

    /**
     * The show an "ids" object of a request body names: the first id that is set decides.
     */
    Show show(JsonObject ids) {
        if (ids == null) {
            return null;
        }
        for (Show show : shows) {
            if (num(ids, "trakt") > 0 ? num(ids, "trakt") == show.trakt
                    : num(ids, "tmdb") > 0 ? num(ids, "tmdb") == show.tmdb
                    : num(ids, "tvdb") > 0 ? num(ids, "tvdb") == show.tvdb
                    : show.imdb.equals(str(ids, "imdb")) || show.slug.equals(str(ids, "slug"))) {
                return show;
            }
        }
        return null;
    }

    Season season(Show show, int number) {
        if (show != null) {
            for (Season season : show.seasons) {
                if (season.number == number) {
                    return season;
                }
            }
        }
        return null;
    }

    Episode episode(Show show, int season, int number) {
        Season s = season(show, season);
        return s == null || number < 1 || number > s.episodes.size() ? null : s.episodes.get(number - 1);
    }

    /**
     * The season or episode whose Trakt id is given, as request bodies name them; null when none.
     */
    Object itemByTrakt(long trakt) {
        for (Show show : shows) {
            for (Season season : show.seasons) {
                if (season.trakt() == trakt) {
                    return season;
                }
                for (Episode episode : season.episodes) {
                    if (episode.trakt() == trakt) {
                        return episode;
                    }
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

    private static JsonObject ids(long trakt, String slug, String imdb, long tmdb, long tvdb) {
        JsonObject ids = new JsonObject();
        ids.addProperty("trakt", trakt);
        if (slug != null) {
            ids.addProperty("slug", slug);
        }
        ids.addProperty("imdb", imdb);
        ids.addProperty("tmdb", tmdb);
        ids.addProperty("tvdb", tvdb);
        return ids;
    }

    /**
     * A show as Trakt's extended=full sends it.
     */
    JsonObject showJson(Show show) {
        Instant now = Instant.now();
        List<Episode> episodes = show.episodes();
        Episode last = episodes.get(episodes.size() - 1);
        JsonObject o = new JsonObject();
        o.addProperty("title", show.title);
        o.addProperty("year", show.firstAired().atZone(ZoneOffset.UTC).getYear());
        o.add("ids", ids(show.trakt, show.slug, show.imdb, show.tmdb, show.tvdb));
        for (String key : new String[]{"overview", "runtime", "certification", "network", "country", "homepage", "status", "rating", "votes", "language", "genres"}) {
            o.add(key, show.data.get(key));
        }
        o.addProperty("first_aired", date(show.firstAired()));
        JsonObject airs = new JsonObject();
        airs.addProperty("day", DayOfWeek.from(last.firstAired.atZone(ZoneOffset.UTC)).getDisplayName(TextStyle.FULL, Locale.ENGLISH));
        airs.add("time", show.data.get("air_time"));
        airs.addProperty("timezone", "UTC");
        o.add("airs", airs);
        JsonArray videos = show.data.getAsJsonArray("videos");
        o.addProperty("trailer", videos.size() == 0 ? null
                : "https://youtube.com/watch?v=" + videos.get(0).getAsJsonObject().get("key").getAsString());
        o.addProperty("updated_at", date(started));
        JsonArray translations = new JsonArray();
        translations.add(show.data.get("language"));
        o.add("available_translations", translations);
        o.addProperty("aired_episodes", episodes.stream().filter(e -> e.aired(now)).count());
        return o;
    }

    JsonObject seasonJson(Season season, boolean withEpisodes) {
        Instant now = Instant.now();
        JsonObject o = new JsonObject();
        o.addProperty("number", season.number);
        o.add("ids", ids(season.trakt(), null, null, season.tmdb(), season.show.tvdb * 100 + season.number));
        o.addProperty("rating", season.show.rating());
        o.addProperty("votes", season.show.votes() / 4);
        o.addProperty("episode_count", season.episodes.size());
        o.addProperty("aired_episodes", season.episodes.stream().filter(e -> e.aired(now)).count());
        o.addProperty("title", "Season " + season.number);
        o.addProperty("overview", "Season " + season.number + " of " + season.show.title + ".");
        o.addProperty("first_aired", date(season.episodes.get(0).firstAired));
        o.addProperty("updated_at", date(started));
        o.add("network", season.show.data.get("network"));
        if (withEpisodes) {
            JsonArray episodes = new JsonArray();
            season.episodes.forEach(e -> episodes.add(episodeJson(e)));
            o.add("episodes", episodes);
        }
        return o;
    }

    JsonObject episodeJson(Episode episode) {
        Show show = episode.show();
        JsonObject o = new JsonObject();
        o.addProperty("season", episode.season.number);
        o.addProperty("number", episode.number);
        o.addProperty("title", episode.title);
        o.add("ids", ids(episode.trakt(), null, null, episode.tmdb(),
                show.tvdb * 10000 + episode.season.number * 100 + episode.number));
        o.addProperty("number_abs", episode.absolute);
        o.addProperty("overview", "Episode " + episode.number + " of season " + episode.season.number + " of " + show.title + ".");
        o.addProperty("rating", show.rating());
        o.addProperty("votes", show.votes() / 20);
        o.addProperty("first_aired", date(episode.firstAired));
        o.addProperty("updated_at", date(started));
        JsonArray translations = new JsonArray();
        translations.add(show.data.get("language"));
        o.add("available_translations", translations);
        o.addProperty("runtime", episode.runtime());
        return o;
    }

    /**
     * An entry of a user reply: type plus the item, with its show for seasons and episodes.
     */
    JsonObject itemEntry(Object item) {
        JsonObject o = new JsonObject();
        if (item instanceof Show) {
            o.addProperty("type", "show");
            o.add("show", showJson((Show) item));
        } else if (item instanceof Season) {
            o.addProperty("type", "season");
            o.add("season", seasonJson((Season) item, false));
            o.add("show", showJson(((Season) item).show));
        } else {
            o.addProperty("type", "episode");
            o.add("episode", episodeJson((Episode) item));
            o.add("show", showJson(((Episode) item).show()));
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
