/*
 * Static helpers for working with Trakt. They pick an identifier string for an item, build a Gson
 * that reads and writes Joda DateTime as ISO-8601 text, map the ITEM and HIDDEN_SECTION enums to
 * the strings the API uses, and turn titles into slugs. The needToUpdate methods each compare one
 * timestamp from a LastActivities response with the matching value stored through
 * TraktPreferences. No state is kept beyond the shared immutable formatter and regex patterns.
 */
package com.dordabex.apihelper.api.trakt;

import android.content.Context;
import android.text.TextUtils;

import com.dordabex.apihelper.api.Values;
import com.dordabex.apihelper.api.trakt.entities.LastActivities;
import com.dordabex.apihelper.api.trakt.entities.TraktItem;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.Normalizer;
import java.util.Locale;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class TraktHelper {

    /**
     * Joda's full ISO date-time format with milliseconds and offset; withOffsetParsed keeps the
     * offset from the text as the result's zone instead of converting to the default zone.
     */
    private static final DateTimeFormatter ISO_8601_WITH_MILLIS =
            ISODateTimeFormat.dateTime().withOffsetParsed();

    /**
     * Matches anything that is not a letter, digit, underscore or hyphen. Without
     * UNICODE_CHARACTER_CLASS, \w covers only ASCII letters and digits, which is why the combining
     * accents left by NFD decomposition get stripped.
     */
    private static final Pattern NONLATIN = Pattern.compile("[^\\w_-]");
    /**
     * Whitespace and punctuation other than the hyphen. The && intersection applies to the whole
     * union, so hyphens survive, while underscores, being punctuation, become hyphens.
     */
    private static final Pattern SEPARATORS = Pattern.compile("[\\s\\p{Punct}&&[^-]]");

    /**
     * Tries the numeric Trakt id when it is positive, then the IMDb id, then the slug, and only
     * then a slug built from the title; returns null if all are missing. Example: id 0, empty IMDb
     * id and slug, and title "Amélie" give "amelie".
     */
    public static String getBestTraktItemID(TraktItem traktItem){
        if (traktItem.getIds().getTrakt() > 0){
            return String.valueOf(traktItem.getIds().getTrakt());
        }else if (!TextUtils.isEmpty(traktItem.getIds().getImdb())){
            return traktItem.getIds().getImdb();
        }else if (!TextUtils.isEmpty(traktItem.getIds().getSlug())){
            return traktItem.getIds().getSlug();
        }else if (!TextUtils.isEmpty(traktItem.getTitle())){
            return makeSlug(traktItem.getTitle());
        }
        return null;
    }

    /**
     * Returns a new builder on each call, so callers can add settings before create(); both
     * adapters are registered for DateTime, one for reading and one for writing.
     */
    public static GsonBuilder getGsonBuilder() {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(DateTime.class, new JsonDeserializer<DateTime>() {
                    @Override
                    public DateTime deserialize(JsonElement paramJsonElement, Type paramType, JsonDeserializationContext paramJsonDeserializationContext)
                            throws JsonParseException {
                        // Any failure, such as a non-string element or text that does not match
                        // the millisecond pattern, yields a null field instead of aborting the
                        // whole parse.
                        try {
                            String date = paramJsonElement.getAsString();
                            return ISO_8601_WITH_MILLIS.parseDateTime(date);
                        } catch (Exception e) {
                            return null;
                        }
                    }
                }
        );

        builder.registerTypeAdapter(DateTime.class, new JsonSerializer<DateTime>() {

            @Override
            public JsonElement serialize(DateTime src, Type paramAnonymousType, JsonSerializationContext paramAnonymousJsonSerializationContext) {
                // DateTime.toString prints ISO-8601 with milliseconds and offset, the same shape
                // the deserializer above parses, so values round-trip.
                return new JsonPrimitive(src.toString());
            }
        });

        return builder;
    }

    /**
     * Maps the section to its API string; a value without a case yields an empty string, and a
     * null argument throws NullPointerException from the switch.
     */
    public static String getHiddedSection(Values.HIDDEN_SECTION hiddedSection){
        switch (hiddedSection){
            case CALENDAR:
                return "calendar";
            case PROGRESS_COLLECTED:
                return "progress_collected";
            case PROGRESS_WATCHED:
                return "progress_watched";
            case RECOMMENDATIONS:
                return "recommendations";
        }
        return "";
    }

    /**
     * Orders the ids as IMDb, slug, then Trakt, unlike getBestTraktItemID, and returns null
     * instead of building a slug from the title.
     */
    public static String getItemID(TraktItem traktItem){
        if (!TextUtils.isEmpty(traktItem.getIds().getImdb())){
            return traktItem.getIds().getImdb();
        }else if (!TextUtils.isEmpty(traktItem.getIds().getSlug())){
            return traktItem.getIds().getSlug();
        }else if (traktItem.getIds().getTrakt() > 0){
            return String.valueOf(traktItem.getIds().getTrakt());
        }
        return null;
    }

    /**
     * Plural string for each item type, while getItemTypeParameterSingular gives the singular
     * form. Both return an empty string for a value without a case and throw on null.
     */
    public static String getItemTypeParameter(Values.ITEM itemType){
        switch (itemType){
            case MOVIE:
                return "movies";
            case SHOW:
                return "shows";
            case SEASON:
                return "seasons";
            case EPISODE:
                return "episodes";
        }
        return "";
    }

    public static String getItemTypeParameterSingular(Values.ITEM itemType){
        switch (itemType){
            case MOVIE:
                return "movie";
            case SHOW:
                return "show";
            case SEASON:
                return "season";
            case EPISODE:
                return "episode";
        }
        return "";
    }

    /**
     * Order matters: NFD splits an accented letter into base letter plus mark before NONLATIN
     * strips the mark, so "é" becomes "e" rather than vanishing. Example: "Amélie: Part 2" becomes
     * "Amélie--Part-2", then "amelie--part-2", then "amelie-part-2" after hyphen runs collapse;
     * the last step trims at most one hyphen from each end. A null input throws from the matcher.
     */
    public static String makeSlug(String input) {
        String noSeparators = SEPARATORS.matcher(input).replaceAll("-");
        String normalized = Normalizer.normalize(noSeparators, Normalizer.Form.NFD);
        String slug = NONLATIN.matcher(normalized).replaceAll("");
        return  slug.toLowerCase(Locale.ENGLISH).replaceAll("-{2,}", "-").replaceAll("^-|-$", "");
    }

    /**
     * Shared rule of all needToUpdate methods: the answer is true whenever lastActivities or the
     * relevant remote timestamp is null, so missing data forces an update. Otherwise the result is
     * the remote timestamp's isAfter() against the long stored in TraktPreferences. The section getter
     * (getMovies, getShows, getSeasons, getEpisodes) is dereferenced without a null check; only
     * the lists variant checks its section.
     */
    public static boolean needToUpdateCollection(Context context, LastActivities lastActivities){

        // Despite the general name, this reads the movies section's collected time. isAfter(long)
        // treats the stored value as epoch milliseconds and is strict: a remote time 1000 ms later
        // gives true, and an equal time gives false.
        long lastActUpdatedAt = TraktPreferences.getMoviesActivityLastCollected(context);

        if (lastActivities != null && lastActivities.getMovies().getCollectedAt() != null){
            return lastActivities.getMovies().getCollectedAt().isAfter(lastActUpdatedAt);
        }else{
            return true;
        }
    }

    /**
     * Episodes section's collected time against the stored episodes collected value.
     */
    public static boolean needToUpdateCollectionlistEpisodes(Context context, LastActivities lastActivities){

        long lastActUpdatedAt = TraktPreferences.getEpisodesActivityLastCollected(context);

        if (lastActivities != null && lastActivities.getEpisodes().getCollectedAt() != null){
            return lastActivities.getEpisodes().getCollectedAt().isAfter(lastActUpdatedAt);
        }else{
            return true;
        }
    }

    public static boolean needToUpdateCustomLists(Context context, LastActivities lastActivities){

        // This variant also null-checks getLists(), so a response without a lists section forces
        // an update instead of throwing.
        long lastActUpdatedAt = TraktPreferences.getCustomListsUpdatedAt(context);

        if (lastActivities != null && lastActivities.getLists() != null
                && lastActivities.getLists().getUpdatedAt() != null){
            return lastActivities.getLists().getUpdatedAt().isAfter(lastActUpdatedAt);
        }else{
            return true;
        }
    }

    public static boolean needToUpdateHiddenMovies(Context context, LastActivities lastActivities){

        // Movies section's hidden time against the stored movies hidden value.
        long lastActUpdatedAt = TraktPreferences.getMoviesActivityLastHidden(context);

        if (lastActivities != null && lastActivities.getMovies().getHiddenAt() != null){
            return lastActivities.getMovies().getHiddenAt().isAfter(lastActUpdatedAt);
        }else{
            return true;
        }
    }

    public static boolean needToUpdateHiddenShows(Context context, LastActivities lastActivities){

        // Shows section's hidden time against the stored shows hidden value.
        long lastActUpdatedAt = TraktPreferences.getShowsActivityLastHidden(context);

        if (lastActivities != null && lastActivities.getShows().getHiddenAt() != null){
            return lastActivities.getShows().getHiddenAt().isAfter(lastActUpdatedAt);
        }else{
            return true;
        }
    }

    public static boolean needToUpdateRated(Context context, LastActivities lastActivities){

        // As with needToUpdateCollection, the unsuffixed name reads the movies section, here its
        // rated time.
        long lastActUpdatedAt = TraktPreferences.getMoviesActivityLastRated(context);

        if (lastActivities != null && lastActivities.getMovies().getRatedAt() != null){
            return lastActivities.getMovies().getRatedAt().isAfter(lastActUpdatedAt);
        }else{
            return true;
        }
    }

    public static boolean needToUpdateRatedlistEpisodes(Context context, LastActivities lastActivities){

        // Episodes section's rated time against the stored episodes rated value.
        long lastActUpdatedAt = TraktPreferences.getEpisodesActivityLastRated(context);

        if (lastActivities != null && lastActivities.getEpisodes().getRatedAt() != null){
            return lastActivities.getEpisodes().getRatedAt().isAfter(lastActUpdatedAt);
        }else{
            return true;
        }
    }

    public static boolean needToUpdateRatedlistSeasons(Context context, LastActivities lastActivities){

        // Seasons section's rated time against the stored seasons rated value.
        long lastActUpdatedAt = TraktPreferences.getSeasonsActivityLastRated(context);

        if (lastActivities != null && lastActivities.getSeasons().getRatedAt() != null){
            return lastActivities.getSeasons().getRatedAt().isAfter(lastActUpdatedAt);
        }else{
            return true;
        }
    }

    public static boolean needToUpdateRatedlistShows(Context context, LastActivities lastActivities){

        // Shows section's rated time against the stored shows rated value.
        long lastActUpdatedAt = TraktPreferences.getShowsActivityLastRated(context);

        if (lastActivities != null && lastActivities.getShows().getRatedAt() != null){
            return lastActivities.getShows().getRatedAt().isAfter(lastActUpdatedAt);
        }else{
            return true;
        }
    }

    public static boolean needToUpdateWatchedlist(Context context, LastActivities lastActivities){

        // Movies section's watched time; the unsuffixed name again means movies.
        long lastActUpdatedAt = TraktPreferences.getMoviesActivityLastWatched(context);

        if (lastActivities != null && lastActivities.getMovies().getWatchedAt() != null){
            return lastActivities.getMovies().getWatchedAt().isAfter(lastActUpdatedAt);
        }else{
            return true;
        }
    }

    public static boolean needToUpdateWatchedlistEpisodes(Context context, LastActivities lastActivities){

        // Episodes section's watched time against the stored episodes watched value.
        long lastActUpdatedAt = TraktPreferences.getEpisodesActivityLastWatched(context);

        if (lastActivities != null && lastActivities.getEpisodes().getWatchedAt() != null){
            return lastActivities.getEpisodes().getWatchedAt().isAfter(lastActUpdatedAt);
        }else{
            return true;
        }
    }

    public static boolean needToUpdateWatchlist(Context context, LastActivities lastActivities){

        // Movies section's watchlisted time against the stored movies watchlist value.
        long lastActUpdatedAt = TraktPreferences.getMoviesActivityLastWatchListed(context);

        if (lastActivities != null && lastActivities.getMovies().getWatchlistedAt() != null){
            return lastActivities.getMovies().getWatchlistedAt().isAfter(lastActUpdatedAt);
        }else{
            return true;
        }
    }

    public static boolean needToUpdateWatchlistEpisodes(Context context, LastActivities lastActivities){

        // Episodes section's watchlisted time against the stored episodes value.
        long lastActUpdatedAt = TraktPreferences.getEpisodesActivityLastWatchlisted(context);

        if (lastActivities != null && lastActivities.getEpisodes().getWatchlistedAt() != null){
            return lastActivities.getEpisodes().getWatchlistedAt().isAfter(lastActUpdatedAt);
        }else{
            return true;
        }
    }

    public static boolean needToUpdateWatchlistSeasons(Context context, LastActivities lastActivities){

        // Seasons section's watchlisted time against the stored seasons value.
        long lastActUpdatedAt = TraktPreferences.getSeasonsActivityLastWatchlisted(context);

        if (lastActivities != null && lastActivities.getSeasons().getWatchlistedAt() != null){
            return lastActivities.getSeasons().getWatchlistedAt().isAfter(lastActUpdatedAt);
        }else{
            return true;
        }
    }

    public static boolean needToUpdateWatchlistShows(Context context, LastActivities lastActivities){

        // Shows section's watchlisted time against the stored shows value.
        long lastActUpdatedAt = TraktPreferences.getShowsActivityLastWatchlisted(context);

        if (lastActivities != null && lastActivities.getShows().getWatchlistedAt() != null){
            return lastActivities.getShows().getWatchlistedAt().isAfter(lastActUpdatedAt);
        }else{
            return true;
        }
    }

    /**
     * Returns "full" when extended detail is wanted and an empty string otherwise, so callers
     * always get a non-null string.
     */
    public static String getExtendedParameter(boolean extended) {
        if(extended)
        {
            return "full";
        }
        else
        {
            return "";
        }
    }

}
