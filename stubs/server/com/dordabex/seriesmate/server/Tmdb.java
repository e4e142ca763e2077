package com.dordabex.seriesmate.server;

import com.dordabex.seriesmate.server.Catalogue.Episode;
import com.dordabex.seriesmate.server.Catalogue.Season;
import com.dordabex.seriesmate.server.Catalogue.Show;
import com.dordabex.seriesmate.server.Server.HttpError;
import com.dordabex.seriesmate.server.Server.Req;
import com.dordabex.seriesmate.server.Server.Res;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

/**
 * Stand-in for the TMDb API v3 (shows, seasons, images, videos, credits, people, TV search) and
 * for OMDb's lookup by IMDb id, computed from the catalogue. Image paths point at the image host
 * the server serves under /tmdb-images/.
 */
final class Tmdb {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ISO_LOCAL_DATE.withZone(ZoneOffset.UTC);
    private static final int PAGE_SIZE = 20;

    private final Catalogue cat;

    Tmdb(Catalogue cat) {
        this.cat = cat;
    }

    private static HttpError notFound() {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("status_code", 34);
        o.addProperty("status_message", "The resource you requested could not be found.");
        return new HttpError(404, o);
    }

    Res route(Req req) {
        if (req.is("GET", "tv/*")) {
            return Res.ok(show(show(req), true));
        } else if (req.is("GET", "tv/*/season/*")) {
            return Res.ok(season(season(req), true));
        } else if (req.is("GET", "tv/*/images")) {
            Show show = show(req);
            return Res.ok(images(show.tmdb, "posters", paths(show.data.getAsJsonArray("posters")), "backdrops", paths(show.data.getAsJsonArray("backdrops"))));
        } else if (req.is("GET", "tv/*/season/*/images")) {
            Season season = season(req);
            return Res.ok(images(season.tmdb(), "posters", List.of(posterPath(season)), null, null));
        } else if (req.is("GET", "tv/*/season/*/episode/*/images")) {
            Season season = season(req);
            if (req.intArg(2) < 1 || req.intArg(2) > season.episodes.size()) {
                throw notFound();
            }
            Episode episode = season.episodes.get(req.intArg(2) - 1);
            return Res.ok(images(episode.tmdb(), "stills", List.of(stillPath(episode)), null, null));
        } else if (req.is("GET", "tv/*/videos")) {
            return Res.ok(videos(show(req)));
        } else if (req.is("GET", "tv/*/credits")) {
            return Res.ok(credits(show(req)));
        } else if (req.is("GET", "person/*")) {
            return Res.ok(person(person(req), true));
        } else if (req.is("GET", "person/*/images")) {
            JsonObject person = person(req);
            return Res.ok(images(person.get("id").getAsLong(), "profiles", paths(person.getAsJsonArray("profiles")), null, null));
        } else if (req.is("GET", "person/*/tv_credits")) {
            return Res.ok(tvCredits(person(req)));
        } else if (req.is("GET", "search/tv")) {
            return Res.ok(search(req.q("query"), Math.max(1, req.q("page", 1))));
        }
        throw notFound();
    }

    private Show show(Req req) {
        Show show = cat.showByTmdb(req.arg(0));
        if (show == null) {
            throw notFound();
        }
        return show;
    }

    private Season season(Req req) {
        Season season = cat.season(show(req), req.intArg(1));
        if (season == null) {
            throw notFound();
        }
        return season;
    }

    private JsonObject person(Req req) {
        JsonObject person = cat.people.get(req.intArg(0));
        if (person == null) {
            throw notFound();
        }
        return person;
    }

    private static List<String> paths(JsonArray array) {
        List<String> list = new java.util.ArrayList<>();
        array.forEach(e -> list.add(e.getAsString()));
        return list;
    }

    private static String posterPath(Season season) {
        return "/" + season.show.slug + "-s" + season.number + ".png";
    }

    private static String stillPath(Episode episode) {
        return "/" + episode.show().slug + "-s" + episode.season.number + "e" + episode.number + ".png";
    }

    private static String day(Instant instant) {
        return DAY.format(instant);
    }

    /**
     * A TV show; full adds what /tv/{id} has beyond a search result.
     */
    private JsonObject show(Show show, boolean full) {
        List<Episode> episodes = show.episodes();
        JsonObject o = new JsonObject();
        o.addProperty("id", show.tmdb);
        o.addProperty("name", show.title);
        o.addProperty("original_name", show.title);
        o.add("overview", show.data.get("overview"));
        o.addProperty("first_air_date", day(show.firstAired()));
        o.addProperty("vote_average", show.rating());
        o.addProperty("vote_count", show.votes());
        o.addProperty("popularity", show.data.get("watchers").getAsDouble());
        o.addProperty("poster_path", show.data.getAsJsonArray("posters").get(0).getAsString());
        o.addProperty("backdrop_path", show.data.getAsJsonArray("backdrops").get(0).getAsString());
        o.add("original_language", show.data.get("language"));
        JsonArray countries = new JsonArray();
        countries.add(show.data.get("country").getAsString().toUpperCase(Locale.ENGLISH));
        o.add("origin_country", countries);
        if (full) {
            o.addProperty("last_air_date", day(episodes.stream().map(e -> e.firstAired).filter(i -> i.isBefore(Instant.now()))
                    .max(Instant::compareTo).orElse(show.firstAired())));
            o.addProperty("number_of_seasons", show.seasons.size());
            o.addProperty("number_of_episodes", episodes.size());
            o.addProperty("status", show.data.get("status").getAsString().equals("ended") ? "Ended" : "Returning Series");
            o.addProperty("in_production", !show.data.get("status").getAsString().equals("ended"));
            o.add("homepage", show.data.get("homepage"));
            JsonArray runtime = new JsonArray();
            runtime.add(show.data.get("runtime"));
            o.add("episode_run_time", runtime);
            JsonArray networks = new JsonArray();
            JsonObject network = new JsonObject();
            network.add("name", show.data.get("network"));
            networks.add(network);
            o.add("networks", networks);
            JsonArray createdBy = new JsonArray();
            for (JsonElement id : show.data.getAsJsonArray("created_by")) {
                JsonObject person = person(cat.people.get(id.getAsInt()), false);
                person.addProperty("credit_id", "cb" + show.tmdb + "-" + id.getAsInt());
                createdBy.add(person);
            }
            o.add("created_by", createdBy);
            JsonArray seasons = new JsonArray();
            show.seasons.forEach(s -> seasons.add(season(s, false)));
            o.add("seasons", seasons);
        }
        return o;
    }

    private JsonObject season(Season season, boolean withEpisodes) {
        JsonObject o = new JsonObject();
        o.addProperty("id", season.tmdb());
        o.addProperty("name", "Season " + season.number);
        o.addProperty("overview", "Season " + season.number + " of " + season.show.title + ".");
        o.addProperty("air_date", day(season.episodes.get(0).firstAired));
        o.addProperty("episode_count", season.episodes.size());
        o.addProperty("poster_path", posterPath(season));
        o.addProperty("season_number", season.number);
        if (withEpisodes) {
            JsonArray episodes = new JsonArray();
            for (Episode e : season.episodes) {
                JsonObject ep = new JsonObject();
                ep.addProperty("id", e.tmdb());
                ep.addProperty("name", e.title);
                ep.addProperty("overview", "Episode " + e.number + " of season " + season.number + " of " + season.show.title + ".");
                ep.addProperty("episode_number", e.number);
                ep.addProperty("season_number", season.number);
                ep.addProperty("air_date", day(e.firstAired));
                ep.addProperty("vote_average", season.show.rating());
                ep.addProperty("vote_count", season.show.votes() / 20);
                ep.addProperty("still_path", stillPath(e));
                ep.addProperty("runtime", e.runtime());
                ep.addProperty("show_id", season.show.tmdb);
                episodes.add(ep);
            }
            o.add("episodes", episodes);
        }
        return o;
    }

    /**
     * An image list reply: one or two kinds of pictures by path.
     */
    private static JsonObject images(long id, String kind, List<String> paths, String otherKind, List<String> otherPaths) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.add(kind, pictures(kind, paths));
        if (otherKind != null) {
            o.add(otherKind, pictures(otherKind, otherPaths));
        }
        return o;
    }

    private static JsonArray pictures(String kind, List<String> paths) {
        boolean wide = kind.equals("backdrops") || kind.equals("stills");
        JsonArray out = new JsonArray();
        for (String path : paths) {
            JsonObject p = new JsonObject();
            p.addProperty("file_path", path);
            p.addProperty("width", wide ? 1280 : 500);
            p.addProperty("height", wide ? 720 : 750);
            p.addProperty("aspect_ratio", wide ? 1.778 : 0.667);
            p.addProperty("iso_639_1", kind.equals("posters") ? "en" : null);
            p.addProperty("vote_average", 0);
            p.addProperty("vote_count", 0);
            out.add(p);
        }
        return out;
    }

    private static JsonObject videos(Show show) {
        JsonArray results = new JsonArray();
        JsonArray videos = show.data.getAsJsonArray("videos");
        for (int i = 0; i < videos.size(); i++) {
            JsonObject v = videos.get(i).getAsJsonObject().deepCopy();
            v.addProperty("id", show.tmdb + "-v" + i);
            v.addProperty("site", "YouTube");
            v.addProperty("size", 1080);
            v.addProperty("iso_639_1", "en");
            v.addProperty("iso_3166_1", "US");
            results.add(v);
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", show.tmdb);
        o.add("results", results);
        return o;
    }

    /**
     * The shows a person has credits in, as cast (with the character) or crew (with the job).
     */
    private List<Show> showsOf(JsonObject person, String role) {
        return cat.shows.stream().filter(s -> credit(s, person, role) != null).collect(Collectors.toList());
    }

    private static JsonObject credit(Show show, JsonObject person, String role) {
        for (JsonElement c : show.data.getAsJsonArray(role)) {
            if (c.getAsJsonObject().get("id").equals(person.get("id"))) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject person(JsonObject person, boolean full) {
        JsonObject o = new JsonObject();
        o.addProperty("adult", false);
        for (String key : new String[]{"id", "name", "gender"}) {
            o.add(key, person.get(key));
        }
        o.add("known_for_department", person.get("department"));
        o.add("original_name", person.get("name"));
        o.addProperty("popularity", showsOf(person, "cast").size() + showsOf(person, "crew").size());
        o.add("profile_path", person.getAsJsonArray("profiles").get(0));
        if (full) {
            for (String key : new String[]{"biography", "birthday", "place_of_birth"}) {
                o.add(key, person.get(key));
            }
            o.add("also_known_as", new JsonArray());
            o.addProperty("imdb_id", "nm" + (9000000 + person.get("id").getAsInt()));
        }
        return o;
    }

    private JsonObject credits(Show show) {
        JsonObject o = new JsonObject();
        o.addProperty("id", show.tmdb);
        for (String role : new String[]{"cast", "crew"}) {
            JsonArray people = new JsonArray();
            for (JsonElement c : show.data.getAsJsonArray(role)) {
                JsonObject credit = c.getAsJsonObject();
                JsonObject p = person(cat.people.get(credit.get("id").getAsInt()), false);
                credit.entrySet().forEach(e -> p.add(e.getKey(), e.getValue()));
                p.addProperty("credit_id", role + show.tmdb + "-" + credit.get("id").getAsInt());
                p.addProperty("order", people.size());
                people.add(p);
            }
            o.add(role, people);
        }
        return o;
    }

    private JsonObject tvCredits(JsonObject person) {
        JsonObject o = new JsonObject();
        o.add("id", person.get("id"));
        for (String role : new String[]{"cast", "crew"}) {
            JsonArray shows = new JsonArray();
            for (Show show : showsOf(person, role)) {
                JsonObject s = show(show, false);
                credit(show, person, role).entrySet().stream().filter(e -> !e.getKey().equals("id")).forEach(e -> s.add(e.getKey(), e.getValue()));
                s.addProperty("credit_id", role + show.tmdb + "-" + person.get("id").getAsInt());
                s.addProperty("episode_count", show.episodes().size());
                shows.add(s);
            }
            o.add(role, shows);
        }
        return o;
    }

    /**
     * TV search: the shows whose title contains the query, ignoring case, 20 a page.
     */
    private JsonObject search(String query, int page) {
        String needle = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        List<Show> hits = needle.isEmpty() ? List.of() : cat.shows.stream()
                .filter(s -> s.title.toLowerCase(Locale.ROOT).contains(needle)).collect(Collectors.toList());
        JsonArray results = new JsonArray();
        hits.stream().skip((long) (page - 1) * PAGE_SIZE).limit(PAGE_SIZE).forEach(s -> results.add(show(s, false)));
        JsonObject o = new JsonObject();
        o.addProperty("page", page);
        o.add("results", results);
        o.addProperty("total_pages", (hits.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        o.addProperty("total_results", hits.size());
        return o;
    }

    /**
     * OMDb's answer for an IMDb id; like OMDb, an unknown id is a 200 with Response "False".
     */
    Res omdb(String imdbId) {
        Show show = imdbId == null ? null : cat.show(imdbId);
        JsonObject o = new JsonObject();
        if (show == null || !show.imdb.equals(imdbId)) {
            o.addProperty("Response", "False");
            o.addProperty("Error", "Incorrect IMDb ID.");
            return Res.ok(o);
        }
        List<Episode> episodes = show.episodes();
        String from = String.valueOf(show.firstAired().atZone(ZoneOffset.UTC).getYear());
        String to = String.valueOf(episodes.get(episodes.size() - 1).firstAired.atZone(ZoneOffset.UTC).getYear());
        o.addProperty("Title", show.title);
        o.addProperty("Year", from + "–" + (show.data.get("status").getAsString().equals("ended") ? to : ""));
        o.add("Rated", show.data.get("certification"));
        o.addProperty("Released", DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH).withZone(ZoneOffset.UTC).format(show.firstAired()));
        o.addProperty("Runtime", show.data.get("runtime").getAsInt() + " min");
        List<String> genres = paths(show.data.getAsJsonArray("genres"));
        o.addProperty("Genre", genres.stream().map(g -> g.substring(0, 1).toUpperCase(Locale.ENGLISH) + g.substring(1)).collect(Collectors.joining(", ")));
        o.add("Plot", show.data.get("overview"));
        o.addProperty("Poster", "N/A");
        o.add("imdbRating", show.data.get("imdb_rating"));
        o.add("imdbVotes", show.data.get("imdb_votes"));
        o.addProperty("imdbID", show.imdb);
        o.addProperty("Type", "series");
        o.addProperty("totalSeasons", String.valueOf(show.seasons.size()));
        o.addProperty("Response", "True");
        return Res.ok(o);
    }
}
