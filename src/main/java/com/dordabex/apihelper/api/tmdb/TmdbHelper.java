package com.dordabex.apihelper.api.tmdb;

import h.b.d.g_2;
import h.b.d.j_2;
import h.b.d.k_2;
import h.b.d.l_2;
import h.b.d.p;
import h.b.d.q;
import h.b.d.r;
import h.b.d.s;

import java.lang.reflect.Type;

import org.joda.time.DateTime;
import org.joda.time.format.b;
import org.joda.time.format.i_2;

public class TmdbHelper {

    /**
     * One shared formatter instance serves every builder returned below.
     */
    private static final b DATE_FORMATER = i_2.b();

    /**
     * Returns a new builder on each call, with a DateTime reader and a DateTime writer already
     * registered.
     */
    public static g_2 getGsonBuilder() {
        final g_2 builder = new g_2();

        builder.c(DateTime.class, new k_2<DateTime>() {
            @Override public DateTime deserialize(l_2 json, Type typeOfT, j_2 context) throws p {
                // Any exception thrown while reading the value is swallowed, so an unreadable date
                // makes the field null instead of failing the whole object.
                try {
                    return DATE_FORMATER.e(json.d());
                } catch (Exception ex) {
                    return null;
                }
            }
        });

        builder.c(DateTime.class, new s<DateTime>() {
            @Override public l_2 serialize(DateTime src, Type typeOfSrc, r context) {
                // Joda's DateTime.toString() writes ISO 8601 with milliseconds and zone offset.
                return new q(src.toString());
            }
        });
        return builder;
    }

}
