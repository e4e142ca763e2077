package com.dordabex.seriesmate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordabex.apihelper.api.trakt.TraktPreferences;
import com.dordabex.seriesmate.profile.LoginActivity;
import com.dordabex.seriesmate.server.Server;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the web API stand-in (started once, on one port, since the API clients
 * keep their base URL; {@link #freshServer()} restarts it there with a new user state), signing in
 * through LoginActivity's OAuth redirect, settling the main looper while background threads post
 * back, and reading the texts on screen.
 */
public final class TestSupport {

    private static Server server;

    private TestSupport() {
    }

    /** Starts the stand-in with an empty user state and points the app's URL settings at it. */
    public static synchronized Server freshServer() throws IOException {
        int port = 0;
        if (server != null) {
            port = server.port();
            server.stop();
        }
        server = Server.start(port);
        server.applySystemProperties();
        return server;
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

    /** Runs the main looper while the network and database threads post their answers back. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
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
