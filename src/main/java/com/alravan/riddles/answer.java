/*
 * Shows the solution screen after a level is played: it plays a clap, reveals the level's answer
 * strings one after another, then offers a next button, a rewarded video that doubles the level's
 * coins, and a popup for the pro version. The level id, score and volume flag arrive as string
 * extras. onCreate sets up the sounds and ads and then calls showLevel, which fills the views and
 * wires every button. The shared solutionShown flag decides whether back navigation moves on.
 * onStop saves the next level id, the shown score and the volume flag to preferences.
 */
package com.alravan.riddles;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class answer extends AppCompatActivity implements RewardedVideoAdListener {

    /**
     * Level number kept as a string and parsed with Integer.parseInt wherever the next level or
     * the last-level check is needed.
     */
    String levelId;
    String scoreValue;
    /**
     * Only the value "1" turns sound on; with any other value the media players are never created
     * and stay null.
     */
    String volumeValue;
    /**
     * Number of answer lines for the level, read from a string resource; it picks the layout
     * block, sets the loop count and sets the coin value.
     */
    String solutionLength;
    TextView scoreText;
    TextView totalScoreText;
    /**
     * Running score parsed from the incoming score; the rewarded video adds to it.
     */
    Integer totalScore;
    /**
     * Total number of levels from the "count" resource; when the level equals it, the game-end
     * notice is shown instead of the controls.
     */
    Integer count;
    /**
     * Starts at 0 and becomes 1 only after the last answer is revealed; onBackPressed navigates
     * only when it is 1.
     */
    Integer solutionShown;
    AdView bannerAd;
    String videoAdId;
    MediaPlayer refreshSound;
    MediaPlayer buttonSound;
    MediaPlayer clapSound;
    PopupWindow proPopup;
    RewardedVideoAd rewardedVideoAd;
    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_uttar);

        //get the id of the level and the score and check whether to stop the play on back press
        levelId = getIntent().getStringExtra("levelId");
        scoreValue = getIntent().getStringExtra("scoreVal");

        //get the volume value
        volumeValue = getIntent().getStringExtra("volumeVal");

        //playing the clap sound
        if (volumeValue.equals("1")) {
            // The sounds are created only when the volume flag is "1", and the play methods test
            // the same flag, so they never touch a null player.
            clapSound = MediaPlayer.create(this, R.raw.clap);
            clapSound.setAudioStreamType(AudioManager.STREAM_MUSIC);
            clapSound.start();

            buttonSound = MediaPlayer.create(this, R.raw.button);

            refreshSound = MediaPlayer.create(this, R.raw.refresh);
        }

        //initialize the app to load the ad
        String appId = getStringByName(this, "appId");
        // The ad SDK is initialised with the app id from a string resource before any ad is
        // requested.
        MobileAds.initialize(this,appId);

        //get the video add id
        videoAdId = getStringByName(this, "video");

        //loading the banner ad
        bannerAd = findViewById(R.id.bannerAdUttar);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);

        //loading reward video ad
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        // This activity is the video listener, so the reward callbacks below drive the
        // coin-doubling flow; the video is loaded only when the coin button is tapped.
        rewardedVideoAd.setRewardedVideoAdListener(this);

        //loading the interstitial ad
        interstitialAd = new InterstitialAd(this);
        String interAd = getStringByName(getApplicationContext(), "interAd");
        interstitialAd.setAdUnitId(interAd);
        AdRequest interAdRequest =  new AdRequest.Builder().build();
        // The interstitial is preloaded here so it may be ready for the next button on even levels
        // or for a back press.
        interstitialAd.loadAd(interAdRequest);

        showLevel(levelId, scoreValue);

    }

    /**
     * Fills the screen for one level, schedules the staggered reveal of its answers, shows the
     * coin value and attaches the listeners for next, coin doubling and the pro popup; level and
     * score are the string extras from the intent.
     */
    private void showLevel(final String level, final String score) {

        //get the level count
        count = Integer.parseInt(getStringByName(this,"count"));
        solutionShown = 0;

        //getting all view
        final TextView scoreAnnounceText = findViewById(R.id.scoreAnnounceText);
        final LinearLayout solutionScoreText = findViewById(R.id.solutionScoreText);
        final RelativeLayout nextButton = findViewById(R.id.next);
        final RelativeLayout coinDouble = findViewById(R.id.coinDouble);
        final RelativeLayout buyPro = findViewById(R.id.buyProUttar);
        final TextView gameEnd = findViewById(R.id.gameEnd);
        final int idS;

        // getting the view for the score and change the text
        totalScoreText = findViewById(R.id.totalScoreText);
        totalScoreText.setText(score);
        totalScore = Integer.parseInt(score);

        //showing all the options
        solutionLength = getStringByName(this, "solLength_" + level);

        //get the id of the view
        String idSol = "solution_" + solutionLength;
        // The answer count picks one prebuilt layout block: for example, solutionLength "3" looks
        // up the view id named "solution_3".
        idS = this.getResources().getIdentifier(idSol, "id", this.getPackageName());

        //show the view
        View solutionView = findViewById(idS);
        solutionView.setVisibility(View.VISIBLE);

        //show the solutions
        Context context = getApplicationContext();

        //get the result using the levelid
        String name =  "answer_" + level;
        int resId = context.getResources().getIdentifier(name,"array", context.getPackageName());
        // The answers come from the string array "answer_<level>", which must hold at least
        // solutionLength entries for the reveal loop.
        final String[] answers = context.getResources().getStringArray(resId);

        //run the loop for showing the options
        for (int i = 0; i < Integer.parseInt(solutionLength); i++) {

            //get the id of the option
            String shortId = "sol_opt_";
            // This is string concatenation, not addition: with solutionLength "3", i = 0 gives
            // "sol_opt_31" and i = 2 gives "sol_opt_33".
            shortId = shortId + solutionLength + Integer.toString(i + 1);
            int id = this.getResources().getIdentifier(shortId, "id", getPackageName());

            final TextView optionView = findViewById(id);

            //show each answer half a second after the previous one
            final int position = i;
            Handler handler = new Handler();
            // Each answer gets its own delayed task on the main thread, 500 ms apart: three
            // answers appear at 500, 1000 and 1500 ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    optionView.setText(answers[position]);

                    //now change the score and show the next button after showing the last solution
                    if (position == Integer.parseInt(solutionLength) - 1) {
                        solutionShown = 1;

                        //if count is equal to the level stop the activity
                        if (Integer.parseInt(level) == count) {
                            // On the final level only the end notice is shown; next, coin doubling
                            // and buy pro stay hidden.
                            gameEnd.setVisibility(View.VISIBLE);
                        }
                        else {
                            //showing the score announce text
                            scoreAnnounceText.setVisibility(View.VISIBLE);
                            solutionScoreText.setVisibility(View.VISIBLE);

                            //showing the next button
                            nextButton.setVisibility(View.VISIBLE);

                            //showing the coin to play video buttton
                            coinDouble.setVisibility(View.VISIBLE);

                            //showing the buy pro button
                            buyPro.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }, 500 * (i + 1));

        }

        scoreText = findViewById(R.id.score);
        // A level is worth 2 coins per answer line: 3 answers show 6, and a watched video later
        // raises this to 12.
        int finalScore = Integer.parseInt(solutionLength) *  2;
        scoreText.setText(Integer.toString(finalScore));

        //on click listener for the next button
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //playing the refresh sound
                playRefreshSound();

                // The interstitial is shown only on even levels and only when it has loaded; in
                // that case the result is sent from onAdClosed, so the screen stays until the ad
                // is dismissed.
                if (Integer.parseInt(level) % 2 == 0 && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            //increasing the level id and passing it to main activity
                            Intent startMain = new Intent(getApplicationContext(), MainActivity.class);
                            int newLevel = Integer.parseInt(level) + 1;
                            String newId = Integer.toString(newLevel);
                            // The result carries the next level id, the score as currently shown
                            // (including any reward) and the "u" value under "pageTypeCounter".
                            startMain.putExtra("levelId", newId);
                            startMain.putExtra("scoreVal", totalScoreText.getText().toString());
                            startMain.putExtra("pageTypeCounter", "u");

                            // The data goes back through setResult rather than startActivity, so
                            // it reaches the caller's result callback.
                            setResult(Activity.RESULT_OK, startMain);
                            finish();
                        }
                    });
                }
                else {
                    //increasing the level id and passing it to main activity
                    Intent startMain = new Intent(getApplicationContext(), MainActivity.class);
                    int newLevel = Integer.parseInt(level) + 1;
                    String newId = Integer.toString(newLevel);
                    startMain.putExtra("levelId", newId);
                    startMain.putExtra("scoreVal", totalScoreText.getText().toString());
                    startMain.putExtra("pageTypeCounter", "u");

                    setResult(Activity.RESULT_OK, startMain);
                    finish();
                }
            }
        });

        //for the coin double coinDouble
        coinDouble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //playing the refresh sound
                playRefreshSound();
                ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
                // A null active network is treated as offline.
                boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
                if (isConnected) {
                    if (!rewardedVideoAd.isLoaded()) {
                        // A load is requested only when no video is ready; onRewardedVideoAdLoaded
                        // shows the video as soon as loading ends.
                        rewardedVideoAd.loadAd(videoAdId, new AdRequest.Builder().build());
                    }
                    //show the loading panel
                    findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
                } else {

                    // When offline, a dialog with texts from string resources is shown; its button
                    // only plays the click sound, and the dialog closes itself.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(answer.this);
                    dialog.setMessage(getStringByName(getApplicationContext(), "noInternet"));
                    dialog.setPositiveButton(getStringByName(getApplicationContext(), "thik"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            //playing the back sound
                            playButtonSound();
                        }
                    });
                    dialog.show();
                }
            }
        });

        //on click listener on the buy pro
        buyPro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater layoutInflater
                        = (LayoutInflater) getBaseContext()
                        .getSystemService(LAYOUT_INFLATER_SERVICE);
                // The popup layout is inflated without a parent and sized to fill the screen.
                View popupView = layoutInflater.inflate(R.layout.pro_layout, null);
                // It is kept in a field so dismissPopup can close it from either popup button.
                proPopup = new PopupWindow(
                        popupView,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT);

                TextView buyToPlay = popupView.findViewById(R.id.buy_to_play);
                TextView close = popupView.findViewById(R.id.close);

                //on click listener for the close
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //playing back sound
                        playButtonSound();

                        //dismiss the pop up
                        dismissPopup();
                    }
                });


                //on click listener for the buy to play
                buyToPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // open the store page, falling back to the web page without a market app
                        try {
                            // The market scheme is tried first; when no app handles it,
                            // ActivityNotFoundException leads to the web store page instead.
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.alravan.riddles")));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=com.alravan.riddles")));
                        }
                        //dismiss the pop up
                        dismissPopup();
                    }
                });

                // It is shown at offset 0,0 in the window that holds buyPro; with match-parent
                // size it covers the whole screen.
                proPopup.showAtLocation(buyPro, Gravity.NO_GRAVITY, 0, 0);
            }
        });

    }

    //getting string by name
    public static String getStringByName(Context context, String name) {
        // Looks up a string resource by its name at runtime; getIdentifier returns 0 for an
        // unknown name, and getString then throws Resources.NotFoundException.
        int resId = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return context.getResources().getString(resId);
    }

    @Override
    public void onBackPressed() {
        // When an interstitial is ready, it is shown and navigation waits until it closes. Before
        // all answers are revealed, neither branch navigates.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    if (solutionShown == 1) {
                        //increasing the level id and passing it to main activity
                        Intent startMain = new Intent(getApplicationContext(), MainActivity.class);
                        int newLevel = Integer.parseInt(levelId) + 1;
                        String newId = Integer.toString(newLevel);
                        startMain.putExtra("levelId", newId);
                        startMain.putExtra("scoreVal", totalScoreText.getText().toString());
                        // CLEAR_TOP brings the existing main screen forward and removes the
                        // screens above it; the next level and the score travel in this new
                        // intent, not as a result.
                        startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        startActivity(startMain);
                        finish();
                    }
                }
            });
        }
        else {
            if (solutionShown == 1) {
                //increasing the level id and passing it to main activity
                Intent startMain = new Intent(getApplicationContext(), MainActivity.class);
                int newLevel = Integer.parseInt(levelId) + 1;
                String newId = Integer.toString(newLevel);
                startMain.putExtra("levelId", newId);
                startMain.putExtra("scoreVal", totalScoreText.getText().toString());
                startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(startMain);
                finish();
                super.onBackPressed();
            }
        }
    }

    //function for score animation
    private void animateScore(int oldValue, int newValue, final TextView textView) {
        // Counts an integer from oldValue to newValue over one second and writes each frame's
        // value into the text, for example 6 to 12.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(oldValue, newValue);
        valueAnimator.setDuration(1000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                textView.setText(animation.getAnimatedValue().toString());
            }
        });
        valueAnimator.start();
    }

    //overriding functions of reward video ad
    @Override
    public void onRewardedVideoAdLoaded() {
        // The video is shown as soon as it loads, so a coin tap leads straight into playback
        // without a second tap.
        rewardedVideoAd.show();
    }

    @Override
    public void onRewardedVideoAdOpened() {
        //hide the loading panel
        findViewById(R.id.loadingPanel).setVisibility(View.GONE);
    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {

    }

    @Override
    public void onRewarded(RewardItem rewardItem) {

        //hide the video button
        findViewById(R.id.coinDouble).setVisibility(View.GONE);

        //update the score
        totalScore += Integer.parseInt(solutionLength) * 2;

        //showing the new Score
        animateScore(Integer.parseInt(scoreValue), totalScore, totalScoreText);

        //change the increased score
        animateScore(Integer.parseInt(solutionLength) * 2,Integer.parseInt(solutionLength) * 4,scoreText);

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        //hide the loading panel
        findViewById(R.id.loadingPanel).setVisibility(View.GONE);

        // When the video fails to load, the loading panel is hidden and a dialog with a message
        // from a string resource is shown; its button only plays the click sound.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(getStringByName(getApplicationContext(),"poorInternet"));
        dialog.setPositiveButton(getStringByName(getApplicationContext(),"thik"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //playing the back sound
                playButtonSound();
            }
        });
        dialog.show();
    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    //when the activity stop we store the last value
    @Override
    protected void onStop() {
        super.onStop();
        // Stores levelId + 1 (level "4" saves "5"), the shown score and the volume flag; commit
        // writes them synchronously.
        SharedPreferences.Editor editor = getSharedPreferences("counterSettings", MODE_PRIVATE).edit();
        int newLevel = Integer.parseInt(levelId) + 1;
        String newId = Integer.toString(newLevel);
        editor.putString("savedLevelID", newId);

        editor.putString("savedScoreValue", totalScoreText.getText().toString());
        editor.putString("savedVolumeValue",volumeValue);
        editor.commit();
    }

    //when the activity is destroy
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the rewarded video resources held for this activity.
        rewardedVideoAd.destroy(this);
        findViewById(R.id.loadingPanel).setVisibility(View.GONE);
    }

    //we need to pause the video when its pause
    @Override
    protected void onPause() {
        super.onPause();
        // The video is paused and all players are released and set to null here; the play methods
        // create new ones later, but the clap is not played again.
        rewardedVideoAd.pause(this);
        //hide the loading panel
        findViewById(R.id.loadingPanel).setVisibility(View.GONE);
        //releasing all media players
        if (clapSound != null) {
            clapSound.stop();
            clapSound.reset();
            clapSound.release();
            clapSound = null;
        }
        if (buttonSound != null) {
            buttonSound.stop();
            buttonSound.reset();
            buttonSound.release();
            buttonSound = null;
        }
        if (refreshSound != null) {
            refreshSound.stop();
            refreshSound.reset();
            refreshSound.release();
            refreshSound = null;
        }
    }

    //we need to resume when its resuming
    @Override
    protected void onResume() {
        // Passes the resume on to the rewarded video and hides the loading panel in case it was
        // still showing.
        rewardedVideoAd.resume(this);
        //hide the loading panel
        findViewById(R.id.loadingPanel).setVisibility(View.GONE);
        super.onResume();
    }

    //playing the back sound
    public final void playButtonSound() {
        // Each call releases the previous player and creates a new one, so quick taps restart the
        // sound and players released in onPause come back.
        if (volumeValue.equals("1")) {
            if (buttonSound != null) {
                buttonSound.stop();
                buttonSound.reset();
                buttonSound.release();
                buttonSound = null;
            }
            buttonSound = MediaPlayer.create(getApplicationContext(), R.raw.button);
            buttonSound.start();
        }
    }

    //playing the refresh sound
    public final void playRefreshSound() {
        // The same release-and-recreate pattern as playButtonSound, used for the refresh sound on
        // next and coin taps.
        if (volumeValue.equals("1")) {
            if (refreshSound != null) {
                refreshSound.stop();
                refreshSound.reset();
                refreshSound.release();
                refreshSound = null;
            }
            refreshSound = MediaPlayer.create(getApplicationContext(), R.raw.refresh);
            refreshSound.start();
        }
    }

    //dismissing the pop up
    public final void dismissPopup() {
        // The null check makes a second call harmless, and clearing the field means the next buy
        // tap builds a new popup.
        if (proPopup != null) {
            proPopup.dismiss();
            proPopup = null;
        }
    }
}
