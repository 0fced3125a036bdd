/*
 * Tests the level screen reached through Play on a real home screen. It covers placing and
 * returning letters, right and wrong answers, each hint in the hint popup with its price or
 * reward, sharing, going back, and restoring progress after the screen stops. The hint helper
 * opens the popup before clicking an entry, and the answer helper clicks options in order. Timed
 * effects are reached by moving the main looper on with idle: the finish 1200 ms after a solve,
 * and score changes read a second after a hint. Level 1 starts at 200 coins unless a test stores
 * other values first.
 */
package com.alravan.riddles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** Level 1: the answer EGG, options T E R G A M G O S B L N P D; E is option 2, the Gs 4 and 7. */
public class LevelScreenTest extends Screens {

    @Test
    public void showsTheLevel() {
        // For the three-letter answer solution_3 shows, while solution_4 and the bought-answer
        // text stay gone. The fourteen options run from T to D.
        riddle level = play(home());
        assertEquals("1", text(level, R.id.level));
        assertEquals(app.getString(R.string.paheli_1), text(level, R.id.paheliText));
        assertEquals(View.VISIBLE, level.findViewById(R.id.solution_3).getVisibility());
        assertEquals(View.GONE, level.findViewById(R.id.solution_4).getVisibility());
        assertEquals(View.GONE, level.findViewById(R.id.solText).getVisibility());
        assertEquals("T", text(level, R.id.option1));
        assertEquals("D", text(level, R.id.option14));
        assertEquals("200", text(level, R.id.score));
    }

    @Test
    public void rightAnswerAddsTwoCoinsALetterAndGoesBack() {
        riddle level = play(home());
        // A click moves an option's letter into the first empty slot and blanks the option;
        // clicking the slot puts the letter back.
        click(level, R.id.option2);
        assertEquals("E", text(level, R.id.sol_opt_31));
        assertEquals("", text(level, R.id.option2));
        click(level, R.id.sol_opt_31);
        assertEquals("", text(level, R.id.sol_opt_31));
        assertEquals("E", text(level, R.id.option2));

        // E, G, G fills the slots and the right mark shows at once. After 1200 ms the level
        // finishes with page type p and 200 + 3 × 2 = 206.
        answer(level, R.id.option2, R.id.option4, R.id.option7);
        assertEquals(View.VISIBLE, level.findViewById(R.id.result).getVisibility());
        idle(1200);
        assertTrue(level.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(level).getResultCode());
        Intent result = shadowOf(level).getResultIntent();
        assertEquals("p", result.getStringExtra("pageTypeCounter"));
        assertEquals("1", result.getStringExtra("levelId"));
        assertEquals("206", result.getStringExtra("scoreVal"));
    }

    @Test
    public void wrongAnswerShowsTheWrongMarkAndStays() {
        riddle level = play(home());
        // T, E, G is wrong: the wrong mark shows, and the level stays open after the same wait
        // without paying any coins.
        answer(level, R.id.option1, R.id.option2, R.id.option4);
        assertEquals(View.VISIBLE, level.findViewById(R.id.resultWrong).getVisibility());
        assertEquals(View.GONE, level.findViewById(R.id.result).getVisibility());
        idle(1200);
        assertFalse(level.isFinishing());
        assertEquals("200", text(level, R.id.score));
    }

    @Test
    public void refreshReturnsPlacedLettersAndKeepsRevealedOnes() {
        riddle level = play(home());
        // E is revealed into slot 1, then T and R fill slots 2 and 3. Refresh returns T and R to
        // their options but keeps the revealed E.
        hint(level, R.id.revealLetter);
        answer(level, R.id.option1, R.id.option3);
        assertEquals("T", text(level, R.id.sol_opt_32));
        click(level, R.id.refreshButton);
        assertEquals("E", text(level, R.id.sol_opt_31));
        assertEquals("", text(level, R.id.sol_opt_32));
        assertEquals("", text(level, R.id.sol_opt_33));
        assertEquals("T", text(level, R.id.option1));
        assertEquals("R", text(level, R.id.option3));
    }

    @Test
    public void removeLetterHidesAnOptionNotInTheAnswer() {
        riddle level = play(home());
        // Two removals, read after a second, cost 10 each, taking 200 to 180. They hide T and R,
        // letters not in EGG, while E stays visible.
        hint(level, R.id.removeLetter);
        hint(level, R.id.removeLetter);
        idle(1000);
        assertEquals("180", text(level, R.id.score));
        assertEquals(View.INVISIBLE, level.findViewById(R.id.option1).getVisibility());
        assertEquals(View.INVISIBLE, level.findViewById(R.id.option3).getVisibility());
        assertEquals(View.VISIBLE, level.findViewById(R.id.option2).getVisibility());
    }

    @Test
    public void revealLetterFillsTheSlotsAndTheLastOneSolves() {
        riddle level = play(home());
        // A revealed letter hides the option it came from (E is option 2) and makes its slot
        // unclickable, so it cannot be sent back.
        hint(level, R.id.revealLetter);
        assertEquals("E", text(level, R.id.sol_opt_31));
        assertEquals(View.INVISIBLE, level.findViewById(R.id.option2).getVisibility());
        assertFalse(level.findViewById(R.id.sol_opt_31).isClickable());
        // The third reveal fills the last slot with the G from option 7 and solves the level,
        // which finishes after 1200 ms with score 116.
        hint(level, R.id.revealLetter);
        hint(level, R.id.revealLetter);
        assertEquals("G", text(level, R.id.sol_opt_33));
        assertEquals(View.INVISIBLE, level.findViewById(R.id.option7).getVisibility());
        idle(1200);
        assertEquals("p", shadowOf(level).getResultIntent().getStringExtra("pageTypeCounter"));
        assertEquals("116", shadowOf(level).getResultIntent().getStringExtra("scoreVal"));
    }

    @Test
    public void boughtAnswerShowsAndIsOfferedNoMore() {
        riddle level = play(home());
        // Buying the answer costs 60, taking 200 to 140, and shows EGG in solText. The popup then
        // hides that entry.
        hint(level, R.id.revealAnswer);
        idle(1000);
        assertEquals("140", text(level, R.id.score));
        assertEquals(View.VISIBLE, level.findViewById(R.id.solText).getVisibility());
        assertEquals("EGG", text(level, R.id.solText));
        click(level, R.id.hintButton);
        assertEquals(View.GONE, level.hintPopup.getContentView().findViewById(R.id.revealAnswer).getVisibility());
    }

    @Test
    public void belowAPriceTheNotEnoughCoinsDialogOffersAVideo() {
        // With 5 coins each priced hint is refused with the not-enough-coins dialog and changes
        // nothing. That message is HTML, so both sides are compared as plain text.
        riddle level = play(home("1", "5"));
        for (int hint : new int[] {R.id.removeLetter, R.id.revealLetter, R.id.revealAnswer}) {
            hint(level, hint);
            assertEquals(Html.fromHtml(app.getString(R.string.lessSikke)).toString(),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
        assertEquals(View.VISIBLE, level.findViewById(R.id.option1).getVisibility());
        assertEquals("", text(level, R.id.sol_opt_31));
        assertEquals(View.GONE, level.findViewById(R.id.solText).getVisibility());

        // The dialog's positive button plays a video, which earns 100: 5 + 100 = 105.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1000);
        assertEquals("105", text(level, R.id.score));
    }

    @Test
    public void watchingAVideoEarnsAHundred() {
        riddle level = play(home());
        // A loading panel shows while the video runs; a second later it hides and 100 coins are
        // added, taking 200 to 300.
        hint(level, R.id.viewVideo);
        assertEquals(View.VISIBLE, level.findViewById(R.id.loadingPanel).getVisibility());
        idle(1000);
        assertEquals(View.GONE, level.findViewById(R.id.loadingPanel).getVisibility());
        assertEquals("300", text(level, R.id.score));
    }

    @Test
    public void ratingEarnsFiftyOnce() {
        MainActivity home = home();
        riddle level = play(home);
        // Rating opens this app's store page and pays 50 a second later. stop then lets the level
        // keep that rating was taken before the next visit.
        hint(level, R.id.rateEarn);
        assertEquals("market://details?id=com.alravan.riddles", shadowOf(level).getNextStartedActivity().getDataString());
        idle(1000);
        assertEquals("250", text(level, R.id.score));
        stop(level);

        // The flag outlasts a visit to the level that never opens the hints.
        stop(play(home));
        riddle again = play(home);
        click(again, R.id.hintButton);
        assertEquals(View.GONE, again.hintPopup.getContentView().findViewById(R.id.rateEarn).getVisibility());
    }

    @Test
    public void withoutNetworkVideoAndRatingShowTheNoInternetDialog() {
        noNetwork();
        riddle level = play(home());
        for (int hint : new int[] {R.id.viewVideo, R.id.rateEarn}) {
            // Clearing the dialog record makes getLatestAlertDialog return this hint's dialog
            // rather than the one before.
            ShadowAlertDialog.reset();
            hint(level, hint);
            assertEquals(app.getString(R.string.noInternet),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        }
        // Neither hint pays after the wait, so the score stays 200.
        idle(1000);
        assertEquals("200", text(level, R.id.score));
    }

    @Test
    public void shareOffersTheRiddleAsAnImage() {
        riddle level = play(home());
        // Share starts a chooser around a SEND intent. Its text begins with the msg string, and
        // its stream is a file-provider URI for images/image.png in the cache, which must have
        // been written and be non-empty.
        click(level, R.id.shareButton);
        Intent chooser = shadowOf(level).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(app.getString(R.string.msg)));
        assertEquals(Uri.parse("content://com.alravan.riddles.fileprovider/images/image.png"),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(new File(app.getCacheDir(), "images/image.png").length() > 0);
    }

    @Test
    public void backKeyAndBackLayoutReturnHomeWithTheScore() {
        MainActivity home = home("2", "300");
        riddle level = play(home);
        // backLayout does not finish at once. After idle(0) home is started with the stored level
        // 2 and score 300, and the level finishes. The back key must take the same path.
        click(level, R.id.backLayout);
        assertFalse(level.isFinishing());
        idle(0);
        assertHome(level);

        riddle again = play(home);
        again.onBackPressed();
        idle(0);
        assertHome(again);
    }

    @Test
    public void reopeningTheLevelRestoresItsProgress() {
        MainActivity home = home();
        riddle level = play(home);
        // One of each paid hint, plus R placed by hand. After stop, a fresh level screen must show
        // T hidden, E revealed with option 2 hidden, R in slot 2 with its option blank, and the
        // answer text.
        hint(level, R.id.removeLetter);
        hint(level, R.id.revealLetter);
        hint(level, R.id.revealAnswer);
        answer(level, R.id.option3);
        stop(level);

        riddle again = play(home);
        assertEquals(View.INVISIBLE, again.findViewById(R.id.option1).getVisibility());
        assertEquals("E", text(again, R.id.sol_opt_31));
        assertEquals(View.INVISIBLE, again.findViewById(R.id.option2).getVisibility());
        assertEquals("R", text(again, R.id.sol_opt_32));
        assertEquals("", text(again, R.id.option3));
        assertEquals(View.VISIBLE, again.findViewById(R.id.solText).getVisibility());
    }

    @Test
    public void reopeningKeepsEachLetterInItsSlot() {
        MainActivity home = home();
        riddle level = play(home);
        // T goes to slot 1, and the reveal puts E there, sending T back. R and S then fill slots 2
        // and 3, and R is returned. The reopened screen keeps S in slot 3 instead of moving it up,
        // and clicking it sends S back to option 9, where it came from.
        answer(level, R.id.option1);
        hint(level, R.id.revealLetter);
        answer(level, R.id.option3, R.id.option9);
        click(level, R.id.sol_opt_32);
        stop(level);

        riddle again = play(home);
        assertEquals("E", text(again, R.id.sol_opt_31));
        assertEquals("", text(again, R.id.sol_opt_32));
        assertEquals("S", text(again, R.id.sol_opt_33));
        assertEquals("T", text(again, R.id.option1));
        assertEquals("R", text(again, R.id.option3));
        click(again, R.id.sol_opt_33);
        assertEquals("S", text(again, R.id.option9));
    }

    private void assertHome(riddle level) {
        // Expects home to be started with the level 2 and score 300 stored at the start of the
        // test, and the level to be finishing.
        Intent home = shadowOf(level).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("2", home.getStringExtra("levelId"));
        assertEquals("300", home.getStringExtra("scoreVal"));
        assertTrue(level.isFinishing());
    }

    private static void answer(riddle level, int... options) {
        // Each click sends that option's letter to the next empty slot, so the order of the
        // options is the order of the letters.
        for (int option : options) {
            click(level, option);
        }
    }

    private static void hint(riddle level, int hint) {
        // The entries exist only in the hint popup, so the popup must be open before its entry can
        // be clicked.
        click(level, R.id.hintButton);
        level.hintPopup.getContentView().findViewById(hint).performClick();
    }
}
