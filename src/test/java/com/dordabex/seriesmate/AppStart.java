package com.dordabex.seriesmate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dordabex.seriesmate.server.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: launches the app as Android would, under Robolectric as its host, against the
 * web API stand-in. It starts the stand-in server, points the URL settings at it, starts the
 * manifest's launcher activity (SeriesMateApp first), follows the activities it starts, lets the
 * main looper settle, prints the texts on screen and saves a screenshot to target/screen.png.
 * Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Server server = Server.start(0);
        server.applySystemProperties();
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity top = null;
            // The host's part: start each activity that is asked for, on top of the one before.
            for (int i = 0; intent != null && i < 5; i++) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                top = Robolectric.buildActivity(type, intent).setup().get();
                TestSupport.settle();
                intent = shadowOf(top).getNextStartedActivity();
            }
            View root = top.getWindow().getDecorView();
            System.out.println("== " + top.getClass().getSimpleName() + " ==");
            TestSupport.texts(top).forEach(System.out::println);
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + file.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
