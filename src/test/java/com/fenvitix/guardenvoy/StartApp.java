package com.fenvitix.guardenvoy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.fenvitix.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

/**
 * The start (README): starts the replacement server, launches the launcher activity of the manifest as a phone would,
 * lets the clock run past the splash, and for each screen it reaches prints the activity, title and visible texts and
 * saves a PNG under target/screens. -Dstart.click=id1,id2,... taps those views of the current screen in turn, as a
 * person would, after the clock has run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        StubServer server = Host.startServer();
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(app, info.activityInfo.name);
        String[] clicks = System.getProperty("start.click", "").split(",");
        int click = 0;
        Activity screen = Host.launch(launcher);
        for (int n = 1; screen != null && n <= 10; n++) {
            Host.runClock(Duration.ofSeconds(3));
            show(screen, n);
            Activity next = Host.next();
            while (next == null && click < clicks.length && !clicks[click].isEmpty()) {
                View v = screen.findViewById(app.getResources().getIdentifier(clicks[click++], "id", app.getPackageName()));
                v.performClick();
                Host.runClock(Duration.ofSeconds(3));
                next = Host.next();
            }
            screen = next;
        }
        server.stop();
    }

    private static void show(Activity screen, int n) throws Exception {
        File png = new File("target/screens/" + n + "-" + screen.getClass().getSimpleName() + ".png");
        Host.savePng(screen, png);
        System.out.println("== " + screen.getClass().getName() + " \"" + screen.getTitle() + "\" " + png);
        for (String text : Host.texts(screen)) System.out.println("   " + text);
    }
}
