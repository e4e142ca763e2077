package com.dordabex.seriesmate;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordabex.apihelper.api.trakt.TraktPreferences;
import com.dordabex.seriesmate.episodesprofile.EpisodesProfileActivity;
import com.dordabex.seriesmate.profile.LoginActivity;
import com.dordabex.seriesmate.server.Server;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the web API stand-in (started once, on one port, since the API clients
 * keep their base URL; {@link #freshServer()} restarts it there with a new user state), signing in
 * through LoginActivity's OAuth redirect, plain calls to the stand-in to set up and check the
 * account, settling the main looper while background threads post back, and reading the texts on
 * screen.
 */
public final class TestSupport {

    private static Server server;

    private TestSupport() {
    }

    /**
     * Starts the stand-in with an empty user state and points the app's URL settings at it. It also
     * drops what earlier tests in this JVM left behind in statics: their activities, never destroyed,
     * stay on the event bus (a theme change would recreate them too), and material's snackbar
     * manager would keep waiting for their snackbar to go before it shows a new one.
     */
    public static synchronized Server freshServer() throws IOException {
        try {
            EventBus bus = EventBus.getDefault();
            for (Object subscriber : new ArrayList<>(((Map<?, ?>) field(EventBus.class, "typesBySubscriber").get(bus)).keySet())) {
                bus.unregister(subscriber);
            }
            field(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager").set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        int port = 0;
        if (server != null) {
            port = server.port();
            server.stop();
        }
        server = Server.start(port);
        server.applySystemProperties();
        return server;
    }

    private static Field field(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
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

    /** A plain Trakt API call to the stand-in as the signed-in user, to set up or check the account. */
    public static String callAsUser(String method, String path, String body) throws Exception {
        return call(method, path, TraktPreferences.getAccessTokenPreference(RuntimeEnvironment.getApplication()), body);
    }

    /** Signs in as a user would: Trakt redirects to LoginActivity with a code, which it exchanges. */
    public static void signIn() throws InterruptedException {
        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.deepLinkUrl + "?code=test-code"));
        redirect.setClass(RuntimeEnvironment.getApplication(), LoginActivity.class);
        Robolectric.buildActivity(LoginActivity.class, redirect).setup();
        settle();
        if (TraktPreferences.getAccessTokenPreference(RuntimeEnvironment.getApplication()) == null) {
            throw new AssertionError("sign-in stored no token");
        }
    }

    /** Opens an episode's page as the season page's rows do. */
    public static EpisodesProfileActivity openEpisode(String showId, int season, int episode) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EpisodesProfileActivity.class);
        intent.putExtra("show_id", showId);
        intent.putExtra("season_number", season);
        intent.putExtra("episode_number", episode);
        EpisodesProfileActivity activity = Robolectric.buildActivity(EpisodesProfileActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    /** Runs the main looper while the network and database threads post their answers back. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fails when a view meets the header's expanded title: a band as high as the default expanded
     * title text, placed by the header's title gravity and margins.
     */
    public static void assertClearOfTitle(CollapsingToolbarLayout header, View... views) {
        int top = header.getExpandedTitleMarginTop();
        int bottom = header.getHeight() - header.getExpandedTitleMarginBottom();
        TypedArray appearance = header.getContext().obtainStyledAttributes(
                R.style.TextAppearance_Design_CollapsingToolbar_Expanded, new int[]{android.R.attr.textSize});
        float size = appearance.getDimension(0, 0);
        appearance.recycle();
        int vertical = header.getExpandedTitleGravity() & Gravity.VERTICAL_GRAVITY_MASK;
        float from = vertical == Gravity.BOTTOM ? bottom - size : vertical == Gravity.TOP ? top : (top + bottom - size) / 2;
        int[] origin = new int[2];
        header.getLocationInWindow(origin);
        for (View view : views) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            int viewTop = at[1] - origin[1];
            assertTrue(view + " " + viewTop + ".." + (viewTop + view.getHeight()) + " meets the title at " + from + "+" + size,
                    viewTop + view.getHeight() <= from || viewTop >= from + size);
        }
    }

    /** The texts shown in an activity's window, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
