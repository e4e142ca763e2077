// Stand-in for the TMDb API v3 (shows, seasons, images, videos, credits, people, TV search) and for
// OMDb's lookup by IMDb id, computed from the catalogue. Image paths point at the image host the
// server serves under /tmdb-images/.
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
import com.google.gson.JsonPrimitive;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import static com.dordabex.seriesmate.server.Catalogue.arr;
import static com.dordabex.seriesmate.server.Catalogue.merge;
import static com.dordabex.seriesmate.server.Catalogue.obj;

final class Tmdb {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ISO_LOCAL_DATE.withZone(ZoneOffset.UTC);
    private static final int PAGE_SIZE = 20;

    private final Catalogue cat;

    Tmdb(Catalogue cat) {
        this.cat = cat;
    }

    private static HttpError notFound() {
        return new HttpError(404, obj("success", false, "status_code", 34,
                "status_message", "The resource you requested could not be found."));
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
        return stream(array).map(JsonElement::getAsString).collect(Collectors.toList());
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
        boolean ended = show.data.get("status").getAsString().equals("ended");
        // Popularity here is just the stored watcher count, not TMDb's own computed score.
        JsonObject o = obj("id", show.tmdb, "name", show.title, "original_name", show.title, "overview", show.data.get("overview"),
                "first_air_date", day(show.firstAired()), "vote_average", show.rating(), "vote_count", show.votes(),
                "popularity", show.data.get("watchers").getAsDouble(),
                "poster_path", show.data.getAsJsonArray("posters").get(0), "backdrop_path", show.data.getAsJsonArray("backdrops").get(0),
                "original_language", show.data.get("language"),
                "origin_country", arr(Stream.of(new JsonPrimitive(show.data.get("country").getAsString().toUpperCase(Locale.ENGLISH)))));
        // Status is only ever Ended or Returning Series, and in_production is simply its opposite,
        // while TMDb also reports other states such as Canceled or In Production.
        return !full ? o : merge(o, obj("last_air_date", day(episodes.stream().map(e -> e.firstAired)
                        .filter(i -> i.isBefore(Instant.now())).max(Instant::compareTo).orElse(show.firstAired())),
                "number_of_seasons", show.seasons.size(), "number_of_episodes", episodes.size(),
                "status", ended ? "Ended" : "Returning Series", "in_production", !ended, "homepage", show.data.get("homepage"),
                "episode_run_time", arr(Stream.of(show.data.get("runtime"))),
                "networks", arr(Stream.of(obj("name", show.data.get("network")))),
                "created_by", arr(stream(show.data.getAsJsonArray("created_by")).map(id -> merge(person(cat.people.get(id.getAsInt()), false),
                        obj("credit_id", "cb" + show.tmdb + "-" + id.getAsInt())))),
                "seasons", arr(show.seasons.stream().map(s -> season(s, false)))));
    }

    private static Stream<JsonElement> stream(JsonArray array) {
        List<JsonElement> list = new ArrayList<>();
        array.forEach(list::add);
        return list.stream();
    }

    private JsonObject season(Season season, boolean withEpisodes) {
        JsonObject o = obj("id", season.tmdb(), "name", "Season " + season.number,
                "overview", "Season " + season.number + " of " + season.show.title + ".",
                "air_date", day(season.episodes.get(0).firstAired), "episode_count", season.episodes.size(),
                "poster_path", posterPath(season), "season_number", season.number);
        if (withEpisodes) {
            // Each episode is given the show's rating and a twentieth of the show's votes, not
            // figures of its own as TMDb gives.
            o.add("episodes", arr(season.episodes.stream().map(e -> obj("id", e.tmdb(), "name", e.title,
                    "overview", "Episode " + e.number + " of season " + season.number + " of " + season.show.title + ".",
                    "episode_number", e.number, "season_number", season.number, "air_date", day(e.firstAired),
                    "vote_average", season.show.rating(), "vote_count", season.show.votes() / 20, "still_path", stillPath(e),
                    "runtime", e.runtime(), "show_id", season.show.tmdb))));
        }
        return o;
    }

    /**
     * An image list reply: one or two kinds of pictures by path.
     */
    private static JsonObject images(long id, String kind, List<String> paths, String otherKind, List<String> otherPaths) {
        JsonObject o = obj("id", id, kind, pictures(kind, paths));
        if (otherKind != null) {
            o.add(otherKind, pictures(otherKind, otherPaths));
        }
        return o;
    }

    private static JsonArray pictures(String kind, List<String> paths) {
        boolean wide = kind.equals("backdrops") || kind.equals("stills");
        // Sizes are fixed at 1280x720 for backdrops and stills and 500x750 otherwise, and votes
        // are always 0, unlike TMDb, which reports each file's real size and votes.
        return arr(paths.stream().map(path -> obj("file_path", path, "width", wide ? 1280 : 500, "height", wide ? 720 : 750,
                "aspect_ratio", wide ? 1.778 : 0.667, "iso_639_1", kind.equals("posters") ? "en" : null,
                "vote_average", 0, "vote_count", 0)));
    }

    private static JsonObject videos(Show show) {
        JsonArray videos = show.data.getAsJsonArray("videos");
        // Every video is labelled YouTube, 1080, en and US whatever the stored entry says, and its
        // id is built from the show id and its position.
        return obj("id", show.tmdb, "results", arr(IntStream.range(0, videos.size()).mapToObj(i -> merge(videos.get(i).getAsJsonObject().deepCopy(),
                obj("id", show.tmdb + "-v" + i, "site", "YouTube", "size", 1080, "iso_639_1", "en", "iso_3166_1", "US")))));
    }

    /**
     * The shows a person has credits in, as cast (with the character) or crew (with the job).
     */
    private List<Show> showsOf(JsonObject person, String role) {
        return cat.shows.stream().filter(s -> credit(s, person, role) != null).collect(Collectors.toList());
    }

    private static JsonObject credit(Show show, JsonObject person, String role) {
        return stream(show.data.getAsJsonArray(role)).map(JsonElement::getAsJsonObject)
                .filter(c -> c.get("id").equals(person.get("id"))).findFirst().orElse(null);
    }

    private JsonObject person(JsonObject person, boolean full) {
        // Popularity is the number of shows with a cast credit plus those with a crew credit,
        // also_known_as is always empty and imdb_id is derived from the TMDb id; TMDb gives stored
        // values instead.
        JsonObject o = obj("adult", false, "id", person.get("id"), "name", person.get("name"), "gender", person.get("gender"),
                "known_for_department", person.get("department"), "original_name", person.get("name"),
                "popularity", showsOf(person, "cast").size() + showsOf(person, "crew").size(),
                "profile_path", person.getAsJsonArray("profiles").get(0));
        return !full ? o : merge(o, obj("biography", person.get("biography"), "birthday", person.get("birthday"),
                "place_of_birth", person.get("place_of_birth"), "also_known_as", new JsonArray(),
                "imdb_id", "nm" + (9000000 + person.get("id").getAsInt())));
    }

    private JsonObject credits(Show show) {
        JsonObject o = obj("id", show.tmdb);
        for (String role : List.of("cast", "crew")) {
            List<JsonElement> credits = stream(show.data.getAsJsonArray(role)).collect(Collectors.toList());
            o.add(role, arr(IntStream.range(0, credits.size()).mapToObj(i -> {
                JsonObject credit = credits.get(i).getAsJsonObject();
                return merge(merge(person(cat.people.get(credit.get("id").getAsInt()), false), credit),
                        obj("credit_id", role + show.tmdb + "-" + credit.get("id").getAsInt(), "order", i));
            })));
        }
        return o;
    }

    private JsonObject tvCredits(JsonObject person) {
        JsonObject o = obj("id", person.get("id"));
        for (String role : List.of("cast", "crew")) {
            o.add(role, arr(showsOf(person, role).stream().map(show -> {
                JsonObject credit = credit(show, person, role).deepCopy();
                credit.remove("id");
                return merge(merge(show(show, false), credit), obj("credit_id", role + show.tmdb + "-" + person.get("id").getAsInt(),
                        "episode_count", show.episodes().size()));
            })));
        }
        return o;
    }

    /**
     * TV search: the shows whose title contains the query, ignoring case, 20 a page.
     */
    private JsonObject search(String query, int page) {
        // Only a case-insensitive substring of the title counts, and a blank or missing query
        // returns no results with total_pages 0, whereas TMDb also matches other names of a show.
        String needle = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        List<Show> hits = needle.isEmpty() ? List.of() : cat.shows.stream()
                .filter(s -> s.title.toLowerCase(Locale.ROOT).contains(needle)).collect(Collectors.toList());
        return obj("page", page, "results", arr(hits.stream().skip((long) (page - 1) * PAGE_SIZE).limit(PAGE_SIZE).map(s -> show(s, false))),
                "total_pages", (hits.size() + PAGE_SIZE - 1) / PAGE_SIZE, "total_results", hits.size());
    }

    /**
     * OMDb's answer for an IMDb id; like OMDb, an unknown id is a 200 with Response "False".
     */
    Res omdb(String imdbId) {
        Show show = imdbId == null ? null : cat.show(imdbId);
        if (show == null || !show.imdb.equals(imdbId)) {
            return Res.ok(obj("Response", "False", "Error", "Incorrect IMDb ID."));
        }
        List<Episode> episodes = show.episodes();
        String to = String.valueOf(episodes.get(episodes.size() - 1).firstAired.atZone(ZoneOffset.UTC).getYear());
        // Poster is always N/A here, whereas OMDb gives a picture URL when it has one.
        return Res.ok(obj("Title", show.title,
                "Year", show.firstAired().atZone(ZoneOffset.UTC).getYear() + "–" + (show.data.get("status").getAsString().equals("ended") ? to : ""),
                "Rated", show.data.get("certification"),
                "Released", DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH).withZone(ZoneOffset.UTC).format(show.firstAired()),
                "Runtime", show.data.get("runtime").getAsInt() + " min",
                "Genre", paths(show.data.getAsJsonArray("genres")).stream()
                        .map(g -> g.substring(0, 1).toUpperCase(Locale.ENGLISH) + g.substring(1)).collect(Collectors.joining(", ")),
                "Plot", show.data.get("overview"), "Poster", "N/A", "imdbRating", show.data.get("imdb_rating"),
                "imdbVotes", show.data.get("imdb_votes"), "imdbID", show.imdb, "Type", "series",
                "totalSeasons", String.valueOf(show.seasons.size()), "Response", "True"));
    }
}
