package com.alravan.riddles;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** The screens as the app starts and joins them, for the tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class Screens {

    final Application app = RuntimeEnvironment.getApplication();
    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    /** Host set-up: Robolectric's MediaPlayer plays only the sources it is told of. */
    @Before
    public void registerSounds() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** The home screen from the manifest's launcher intent. */
    MainActivity home() {
        return start(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** Leaves the activity as the framework does when another covers it. */
    void stop(Activity activity) {
        controllers.get(activity).pause().stop();
    }

    /** The home screen with this level and score stored, as a former run left them. */
    MainActivity home(String level, String score) {
        prefs("counterSettings").edit().putString("savedLevelID", level).putString("savedScoreValue", score).commit();
        return home();
    }

    /** Play on the home screen, and the level screen that it opens. */
    riddle play(MainActivity home) {
        click(home, R.id.play);
        return (riddle) open(home);
    }

    /** The home screen as it gets a level's result, and the answer screen that it opens. */
    answer solved(MainActivity home, String level, String score) {
        click(home, R.id.play);
        Intent result = new Intent().putExtra("levelId", level).putExtra("scoreVal", score)
                .putExtra("pageTypeCounter", "p");
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, result);
        return (answer) open(home);
    }

    /** The activity that this one started last, set up from its intent. */
    @SuppressWarnings("unchecked")
    Activity open(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return start((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Gives this activity's result back to the home screen, as the framework does. */
    static void returnResult(Activity from, MainActivity home) {
        shadowOf(home).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    void noNetwork() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
