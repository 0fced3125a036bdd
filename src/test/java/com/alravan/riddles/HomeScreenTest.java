/*
 * Checks the home screen under Robolectric: start-up from stored preferences and launch extras,
 * and the sound toggle with its saved value. It also covers Play and the routing of level and
 * answer results, reset, the pro popup, rating with its web fallback, and the aspect-fitting image
 * view. Tests that need earlier progress write it into counterSettings, or levelSettings, before
 * calling home(). Clicks go through performClick, and posted work runs only when idle moves the
 * main looper on.
 */
package com.alravan.riddles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ShapeDrawable;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.ScrollView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

public class HomeScreenTest extends Screens {

    @Test
    public void startsWithDefaultsAndMusic() {
        // With nothing stored and no extras: score 200, level 1, music playing and the volume-on
        // icon.
        MainActivity home = home();
        assertEquals("200", text(home, R.id.mainScoreText));
        assertEquals("1", home.levelId);
        assertTrue(home.musicPlayer.isPlaying());
        assertEquals(R.drawable.volume_on, volumeIcon(home));
    }

    @Test
    public void startReadsStoredValuesAndExtrasWinOverThem() {
        assertEquals("350", text(home("2", "350"), R.id.mainScoreText));

        // Preferences still hold level 2 and 350 from the line above; the launch extras 3 and 420
        // replace them.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .putExtra("levelId", "3").putExtra("scoreVal", "420");
        MainActivity home = start(MainActivity.class, launch);
        assertEquals("420", text(home, R.id.mainScoreText));
        assertEquals("3", home.levelId);
    }

    @Test
    public void soundToggleIsSavedOnStopAndReadAtTheNextStart() {
        MainActivity home = home();
        // Turning sound off releases both players, leaving the fields null. The off state reaches
        // the preferences as 0 only when the activity stops.
        click(home, R.id.volume);
        assertEquals(R.drawable.volume_off, volumeIcon(home));
        assertNull(home.musicPlayer);
        assertNull(home.buttonPlayer);
        stop(home);
        assertEquals("0", prefs("counterSettings").getString("savedVolumeValue", ""));

        // A new home screen reads the 0 and starts silent. Turning sound back on creates the music
        // player and starts it again.
        MainActivity again = home();
        assertEquals(R.drawable.volume_off, volumeIcon(again));
        assertNull(again.musicPlayer);
        click(again, R.id.volume);
        assertEquals(R.drawable.volume_on, volumeIcon(again));
        assertTrue(again.musicPlayer.isPlaying());
    }

    @Test
    public void playOpensTheCurrentLevel() {
        MainActivity home = home("2", "240");
        // Play starts the level for a result with request code 1, passing level, score and volume
        // as string extras.
        click(home, R.id.play);
        IntentForResult level = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(1, level.requestCode);
        assertEquals(riddle.class.getName(), level.intent.getComponent().getClassName());
        assertEquals("2", level.intent.getStringExtra("levelId"));
        assertEquals("240", level.intent.getStringExtra("scoreVal"));
        assertEquals("1", level.intent.getStringExtra("volumeVal"));
    }

    @Test
    public void playAfterTheLastLevelOffersTheGameEnd() {
        // Level 4 is past the last level, 3, so Play starts nothing and shows the game-end dialog
        // instead.
        MainActivity home = home("4", "300");
        click(home, R.id.play);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(app.getString(R.string.gameEnd), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void resetYesClearsBothFilesAndStartsAgainAtLevelOne() {
        // Level 3 and 500 are stored in counterSettings, and another value goes into
        // levelSettings, so the reset has something to clear in both files.
        MainActivity home = home("3", "500");
        prefs("levelSettings").edit().putString("savedInitLevel", "3").commit();
        click(home, R.id.reset);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.gameReset), shadowOf(dialog).getMessage());
        // idle(0) runs what the button posted. After that both files are empty, home is finishing,
        // and the home it restarts is back at 200 and level 1.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);

        assertTrue(prefs("counterSettings").getAll().isEmpty());
        assertTrue(prefs("levelSettings").getAll().isEmpty());
        assertTrue(home.isFinishing());
        MainActivity again = (MainActivity) open(home);
        assertEquals("200", text(again, R.id.mainScoreText));
        assertEquals("1", again.levelId);
    }

    @Test
    public void resetNoKeepsTheProgress() {
        MainActivity home = home("3", "500");
        click(home, R.id.reset);
        // The negative button leaves the stored score and the open screen as they were.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertEquals("500", prefs("counterSettings").getString("savedScoreValue", ""));
        assertFalse(home.isFinishing());
    }

    @Test
    public void buyProPopupClosesAndBuyOpensTheStore() {
        MainActivity home = home();
        // Closing sets proPopup to null. Buy also clears it and opens the store page of a separate
        // pro package.
        click(home, R.id.buyPro);
        assertTrue(home.proPopup.isShowing());
        home.proPopup.getContentView().findViewById(R.id.close).performClick();
        assertNull(home.proPopup);

        click(home, R.id.buyPro);
        home.proPopup.getContentView().findViewById(R.id.buy_to_play).performClick();
        assertNull(home.proPopup);
        assertEquals("market://details?id=com.example.riddlespro", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void rateOpensThisAppsStorePageOrItsWebPage() {
        MainActivity home = home();
        click(home, R.id.rate);
        // Without activity checks Robolectric records any intent, so the market link counts as
        // started.
        assertEquals("market://details?id=com.alravan.riddles", shadowOf(home).getNextStartedActivity().getDataString());

        // Where no app takes the market link, the web page opens.
        shadowOf(app).checkActivities(true);
        // With checkActivities on, Robolectric fails to start an intent that no activity resolves.
        // Only the web intent is given a resolver, a made-up browser, so the second click must
        // fall back to it.
        String web = "https://play.google.com/store/apps/details?id=com.alravan.riddles";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(web)), browser);
        click(home, R.id.rate);
        assertEquals(web, shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void resultsFromTheLevelsOpenTheAnswerOrTheNextLevel() {
        MainActivity home = home();
        click(home, R.id.play);
        Intent level = shadowOf(home).getNextStartedActivity();
        // Page type p means a level was solved: home starts the answer screen for level 1 and
        // score 206, again with request code 1.
        shadowOf(home).receiveResult(level, Activity.RESULT_OK, new Intent().putExtra("levelId", "1")
                .putExtra("scoreVal", "206").putExtra("pageTypeCounter", "p"));
        IntentForResult answer = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(answer.class.getName(), answer.intent.getComponent().getClassName());
        assertEquals(1, answer.requestCode);
        assertEquals("1", answer.intent.getStringExtra("levelId"));
        assertEquals("206", answer.intent.getStringExtra("scoreVal"));

        // Page type u is the answer screen's Next; home then starts the riddle screen for the
        // level it names.
        shadowOf(home).receiveResult(answer.intent, Activity.RESULT_OK, new Intent().putExtra("levelId", "2")
                .putExtra("scoreVal", "206").putExtra("pageTypeCounter", "u"));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(riddle.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("levelId"));
    }

    @Test
    public void adjustableImageViewFollowsTheDrawablesRatio() {
        // A 2:1 drawable, 200 wide and 100 high.
        ShapeDrawable wide = new ShapeDrawable();
        wide.setIntrinsicWidth(200);
        wide.setIntrinsicHeight(100);
        AdjustableImageView view = new AdjustableImageView(app);
        view.setImageDrawable(wide);
        view.setAdjustViewBounds(true);

        // A width fixed at 300 gives a height of 300 / 2 = 150, inside the 400 limit. A limit of
        // 100 clips the height to 100. With the height fixed at 300 the width would be 600, but
        // the 400 limit holds.
        view.measure(exactly(300), atMost(400));
        assertEquals(300, view.getMeasuredWidth());
        assertEquals(150, view.getMeasuredHeight());
        view.measure(exactly(300), atMost(100));
        assertEquals(100, view.getMeasuredHeight());
        view.measure(atMost(400), exactly(300));
        assertEquals(400, view.getMeasuredWidth());

        // A parent that delays pressed state lifts the cap.
        new ScrollView(app).addView(view);
        // Inside a ScrollView the same specs give the full 600 by 300, beyond the 400 width limit.
        view.measure(atMost(400), exactly(300));
        assertEquals(600, view.getMeasuredWidth());
        assertEquals(300, view.getMeasuredHeight());
    }

    /**
     * Builds a measure spec that fixes the size exactly.
     */
    private static int exactly(int size) {
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
    }

    /**
     * Builds a measure spec that allows up to the given size.
     */
    private static int atMost(int size) {
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST);
    }

    /**
     * Returns the resource id that the volume button's drawable was created from, so the tests can
     * tell volume_on from volume_off.
     */
    private static int volumeIcon(MainActivity home) {
        return shadowOf(((ImageView) home.findViewById(R.id.volume)).getDrawable()).getCreatedFromResId();
    }
}
