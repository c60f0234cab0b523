/*
 * Runs with native graphics on a 360x640dp xhdpi screen. Each run builds StartActivity, lets a
 * second of looper time pass, follows the Intent it started and builds the screen that Intent
 * names. After about two more seconds of looping, it draws that screen's decor view to a PNG and
 * lists its visible texts.
 */
package com.bradevex.credit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradevex.credit.activity.StartActivity;
import com.bradevex.credit.utils.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (README: not one of the tests): the app under Robolectric against the back end's
 * stand-in, from CreditApplication and StartActivity as the phone would run it, once on a first
 * run and once with a saved login. It prints the screen reached, its visible texts and where its
 * picture is (target/start-*.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void firstRun() throws Exception {
        report("first-run", launch());
    }

    @Test
    public void savedLogin() throws Exception {
        // Clears the first-open flag in the account preferences file and signs in through
        // TestBackend before launch.
        PreferencesUtils.setBoolean(RuntimeEnvironment.getApplication(), "isfirstopensoft", false);
        TestBackend.signIn("13800000001", "123456", "1");
        report("saved-login", launch());
    }

    private static Activity launch() throws Exception {
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // A second of queued and delayed main-looper work runs here; if StartActivity started
        // nothing in that time, next is null and the test fails.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        Intent next = shadowOf(start).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity reached = Robolectric.buildActivity(screen, next).setup().get();
        // 100 rounds of 10 ms looper time, each followed by 20 ms of real sleep, let work from
        // other threads post back and the screen settle.
        for (int i = 0; i < 100; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(20);
        }
        return reached;
    }

    private static void report(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        // The decor view's laid-out size sets the picture size, and draw paints the whole window
        // into it.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        String file = "target/start-" + name + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] " + name + ": " + activity.getClass().getSimpleName() + "\n[start]   texts: "
                + texts + "\n[start]   picture: " + file);
    }

    private static void collectTexts(View view, List<String> texts) {
        // Hidden views are skipped together with all their children, so only what is on screen is
        // listed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
