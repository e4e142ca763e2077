package com.dordabex.seriesmate.sync;

import android.app.Application;
import android.content.Intent;

import com.dordabex.seriesmate.TestSupport;
import com.dordabex.seriesmate.jobs.SyncIntentService;
import com.dordabex.seriesmate.utils.PreferenceUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the sync, notification and widget tests share: a Trakt account on the stand-in filled
 * before sign-in, and running the SyncIntentService that the app starts (Robolectric only records
 * a started service) until the sync is complete.
 */
public final class SyncTestSupport {

    private SyncTestSupport() {
    }

    /** A token for the stand-in's account, taken before the app signs in, to put data there. */
    public static String accountToken() throws Exception {
        return call("POST", "oauth/token", null, "{\"code\":\"setup\"}").replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1");
    }

    /** A plain Trakt API call to the stand-in; returns the answer's body. */
    public static String call(String method, String path, String token, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("seriesmate.trakt.url") + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("trakt-api-version", "2");
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return in.hasNext() ? in.next() : "";
        }
    }

    /** Runs each SyncIntentService the app has started, as Android would, until the sync is done. */
    public static void runSyncServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (int round = 0; round < 10; round++) {
            boolean started = false;
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                if (SyncIntentService.class.getName().equals(intent.getComponent().getClassName())) {
                    Robolectric.buildIntentService(SyncIntentService.class, intent).create().startCommand(0, 1);
                    started = true;
                }
            }
            TestSupport.settle();
            TestSupport.settle();
            if (!started && PreferenceUtils.getSyncStatus() == TraktUpdaterManager.SyncStatus.COMPLETE) {
                TestSupport.settle();
                return;
            }
        }
    }
}
