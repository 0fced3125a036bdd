/*
 * Drives the answer screen under Robolectric. Each test reaches it through a real home screen by
 * handing home a solved level's result, then opens whatever home starts. The main looper's clock
 * is moved on with idle to watch the timed letter reveal and the buttons that follow. The tests
 * then check Next, back, doubling, the pro popup and the saved settings. Scores follow two coins a
 * letter: level 1 (EGG) turns 200 into 206, and level 2 turns 206 into 214.
 */
package com.alravan.riddles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class AnswerScreenTest extends Screens {

    @Test
    public void revealsALetterEachHalfSecondThenTheButtons() {
        // solved returns level 1 with score 206 and page type p, as if the level screen had
        // finished, and opens the answer screen that home then starts.
        answer answer = solved(home(), "1", "206");
        assertEquals("", text(answer, R.id.sol_opt_31));
        // Each idle moves the looper's clock on. At 500 ms the first of the three letters shows;
        // only at 1500 ms, after all three, do the score texts and buttons appear.
        idle(500);
        assertEquals("E", text(answer, R.id.sol_opt_31));
        assertEquals("", text(answer, R.id.sol_opt_32));
        assertEquals(View.GONE, answer.findViewById(R.id.next).getVisibility());
        idle(1000);
        assertEquals("G", text(answer, R.id.sol_opt_33));
        // 6 matches two coins for each of the three letters of EGG.
        assertEquals("6", text(answer, R.id.score));
        for (int shown : new int[] {R.id.scoreAnnounceText, R.id.solutionScoreText, R.id.next, R.id.coinDouble, R.id.buyProUttar}) {
            assertEquals(View.VISIBLE, answer.findViewById(shown).getVisibility());
        }
        assertEquals(View.GONE, answer.findViewById(R.id.gameEnd).getVisibility());
    }

    @Test
    public void theLastLevelShowsOnlyTheGameEnd() {
        // Level 3 with a stored score of 300 is the last level. Its five letters take 5 × 500 =
        // 2500 ms, after which the end panel shows in place of Next and the doubling offer.
        answer answer = solved(home("3", "300"), "3", "310");
        idle(2500);
        assertEquals("K", text(answer, R.id.sol_opt_55));
        assertEquals(View.VISIBLE, answer.findViewById(R.id.gameEnd).getVisibility());
        assertEquals(View.GONE, answer.findViewById(R.id.next).getVisibility());
        assertEquals(View.GONE, answer.findViewById(R.id.coinDouble).getVisibility());
    }

    @Test
    public void nextReturnsTheNextLevelAndTheScore() {
        answer answer = solved(home(), "1", "206");
        idle(1500);
        click(answer, R.id.next);
        assertNext(answer, "2", "206");
    }

    @Test
    public void nextOnAnEvenLevelWaitsForTheInterstitial() {
        // On level 2, Next does not finish at once, so the screen is still open right after the
        // click. idle(0) runs what is due now, and only then does the result arrive.
        answer answer = solved(home("2", "206"), "2", "214");
        idle(2000);
        click(answer, R.id.next);
        assertFalse(answer.isFinishing());
        idle(0);
        assertNext(answer, "3", "214");
    }

    @Test
    public void coinDoubleAddsTheLevelScoreAgainThroughTheVideo() {
        answer answer = solved(home(), "1", "206");
        idle(1500);
        // Doubling shows a loading panel while the video runs. A second later the level score of 6
        // is added again: 206 + 6 = 212 in all and 12 for the level, and the offer hides.
        click(answer, R.id.coinDouble);
        assertEquals(View.VISIBLE, answer.findViewById(R.id.loadingPanel).getVisibility());
        idle(1000);
        assertEquals(View.GONE, answer.findViewById(R.id.loadingPanel).getVisibility());
        assertEquals("212", text(answer, R.id.totalScoreText));
        assertEquals("12", text(answer, R.id.score));
        assertEquals(View.GONE, answer.findViewById(R.id.coinDouble).getVisibility());
    }

    @Test
    public void coinDoubleWithoutNetworkShowsTheNoInternetDialog() {
        // With no active network the video never starts, so the total stays at 206 after the same
        // wait.
        noNetwork();
        answer answer = solved(home(), "1", "206");
        idle(1500);
        click(answer, R.id.coinDouble);
        assertEquals(app.getString(R.string.noInternet), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        idle(1000);
        assertEquals("206", text(answer, R.id.totalScoreText));
    }

    @Test
    public void buyProOpensThePopup() {
        answer answer = solved(home(), "1", "206");
        idle(1500);
        click(answer, R.id.buyProUttar);
        // Closing sets proPopup to null, so the second click builds a fresh popup; its buy button
        // opens this app's store page.
        assertTrue(answer.proPopup.isShowing());
        answer.proPopup.getContentView().findViewById(R.id.close).performClick();
        assertNull(answer.proPopup);
        click(answer, R.id.buyProUttar);
        answer.proPopup.getContentView().findViewById(R.id.buy_to_play).performClick();
        assertEquals("market://details?id=com.alravan.riddles", shadowOf(answer).getNextStartedActivity().getDataString());
    }

    @Test
    public void backLeavesOnlyOnceAllLettersAreShown() {
        answer answer = solved(home(), "1", "206");
        // Before all letters are shown, back starts nothing and leaves the screen open. After 1500
        // ms it goes home with the next level, 2, and the score unchanged.
        answer.onBackPressed();
        idle(0);
        assertNull(shadowOf(answer).getNextStartedActivity());
        assertFalse(answer.isFinishing());

        idle(1500);
        answer.onBackPressed();
        Intent home = shadowOf(answer).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("2", home.getStringExtra("levelId"));
        assertEquals("206", home.getStringExtra("scoreVal"));
        assertTrue(answer.isFinishing());
    }

    @Test
    public void stopSavesTheNextLevelTheScoreAndTheSound() {
        answer answer = solved(home(), "1", "206");
        idle(1500);
        // stop pauses and stops through the controller. By then the next level, the score and
        // sound on as 1 are in counterSettings.
        stop(answer);
        assertEquals("2", prefs("counterSettings").getString("savedLevelID", ""));
        assertEquals("206", prefs("counterSettings").getString("savedScoreValue", ""));
        assertEquals("1", prefs("counterSettings").getString("savedVolumeValue", ""));
    }

    @Test
    public void aWholeGameFromHomeToTheEnd() {
        // Plays levels 1 to 3 through real screens, giving each result back to home with
        // returnResult as the framework would. Each row of answers holds the option buttons that
        // spell that level's word in order.
        MainActivity home = home();
        riddle level = play(home);
        answer answer = null;
        int[][] answers = {{R.id.option2, R.id.option4, R.id.option7}, {R.id.option3, R.id.option5, R.id.option8, R.id.option1},
                {R.id.option2, R.id.option4, R.id.option6, R.id.option8, R.id.option1}};
        int score = 200;
        for (int n = 1; n <= 3; n++) {
            if (n > 1) {
                // From the second pass on, the previous answer screen's Next result goes to home,
                // which starts the next level.
                click(answer, R.id.next);
                idle(0);
                returnResult(answer, home);
                level = (riddle) open(home);
            }
            assertEquals(Integer.toString(n), text(level, R.id.level));
            assertEquals(Integer.toString(score), text(level, R.id.score));
            for (int option : answers[n - 1]) {
                click(level, option);
            }
            idle(1200);
            returnResult(level, home);
            answer = (answer) open(home);
            idle(2500);
            // Level n has n + 2 letters at two coins each, so the score goes 200 + 6 + 8 + 10 =
            // 224 after three levels.
            score += 2 * (n + 2);
        }
        assertEquals(View.VISIBLE, answer.findViewById(R.id.gameEnd).getVisibility());
        // Back from the last answer screen opens home. Home has no level left, so Play shows the
        // game-end message.
        answer.onBackPressed();
        idle(0);
        MainActivity end = (MainActivity) open(answer);
        assertEquals("224", text(end, R.id.mainScoreText));
        click(end, R.id.play);
        assertEquals(app.getString(R.string.gameEnd), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /**
     * The result Next must leave: RESULT_OK, page type u, the following level and the score the
     * screen was given.
     */
    private static void assertNext(answer answer, String level, String score) {
        assertTrue(answer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(answer).getResultCode());
        Intent result = shadowOf(answer).getResultIntent();
        assertEquals("u", result.getStringExtra("pageTypeCounter"));
        assertEquals(level, result.getStringExtra("levelId"));
        assertEquals(score, result.getStringExtra("scoreVal"));
    }
}
