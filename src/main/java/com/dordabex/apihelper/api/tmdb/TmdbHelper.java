/*
 * Builds a Gson configuration that reads and writes Joda DateTime values as ISO 8601 strings.
 * Callers receive the builder and must call create() themselves, after adding any other settings
 * they need.
 */
package com.dordabex.apihelper.api.tmdb;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class TmdbHelper {

    /**
     * Accepts any ISO 8601 date or date-time form, such as "2010-07-16" or a full timestamp with a
     * zone.
     */
    private static final DateTimeFormatter DATE_FORMATER = ISODateTimeFormat.dateTimeParser();

    public static GsonBuilder getGsonBuilder() {
        final GsonBuilder builder = new GsonBuilder();

        // Any parse failure yields null, so one malformed date leaves that field empty instead of
        // failing the whole response.
        builder.registerTypeAdapter(DateTime.class, new JsonDeserializer<DateTime>() {
            @Override public DateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                try {
                    return DATE_FORMATER.parseDateTime(json.getAsString());
                } catch (Exception ex) {
                    return null;
                }
            }
        });

        // Writes DateTime.toString(), which is ISO 8601 text that the reader above parses back.
        builder.registerTypeAdapter(DateTime.class, new JsonSerializer<DateTime>() {
            @Override public JsonElement serialize(DateTime src, Type typeOfSrc, JsonSerializationContext context) {
                return new JsonPrimitive(src.toString());
            }
        });
        return builder;
    }

}
