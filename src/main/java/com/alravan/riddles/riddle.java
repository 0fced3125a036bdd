/*
 * Runs one riddle level as a full-screen activity: it loads the riddle text, answer letters,
 * option letters and slot row by resource names built from the level key in the intent, then lets
 * the player tap option letters into answer slots until they spell the answer. loadLevel wires
 * every control and replays saved progress; option taps fill the first empty slot, slot taps send
 * a letter back to its option, and a full set of slots is checked against the answer array. The
 * score lives in scorePoints and is shown in scoreText: hints spend it, solving, rating and
 * rewarded videos add to it, and the score text is handed back to MainActivity. onStop saves the
 * hint counters and which option fills each slot in the "levelSettings" preferences, and loadLevel
 * restores them only when the saved level matches. Banner, interstitial and rewarded video ads are
 * set up in onCreate, and the rewarded ad's callbacks drive a loading panel and the video reward.
 */
package com.alravan.riddles;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Implements the rewarded-video listener itself, so the ad callbacks further down run on this
 * activity and change scorePoints directly.
 */
public class riddle extends AppCompatActivity implements RewardedVideoAdListener {

    TextView riddleText;
    TextView levelText;
    TextView scoreText;
    TextView solutionText;
    /**
     * Only one hint popup is tracked; each hint-button tap replaces it with a newly inflated one,
     * and dismissHintPopup clears it to null.
     */
    PopupWindow hintPopup;
    /**
     * Count of options already hidden by the remove-letter hint; it is also the index of the next
     * entry read from the remove array, so it must stay in step with the options actually hidden.
     */
    Integer removeLetterCounter;
    /**
     * Count of revealed slots, used the same way as an index into the sol array; reaching
     * solutionLength means every slot has been revealed.
     */
    Integer revealLetterCounter;
    /**
     * Either "0" or "1" once loadLevel has run; "1" means the written-out answer was bought and is
     * shown.
     */
    String revealAnswerCounter;
    /**
     * Holds "1" once the player has used the rate row; otherwise the saved value, which is an
     * empty string before anything was saved.
     */
    String rateAppCounter;
    /**
     * Running score as a number; every change goes through animateScore so scoreText catches up
     * with it.
     */
    Integer scorePoints;
    /**
     * Number of answer letters kept as a string, since it is both parsed for loops and pasted into
     * view and array names, such as sol_opt_ plus this value plus a slot number.
     */
    String solutionLength;
    String levelId;
    String scoreValue;
    String videoAdUnitId;
    String volumeSetting;
    /**
     * 0 while the level is in play, 1 once it is solved; both back paths check it, so a solved
     * level leaves only through the delayed result.
     */
    Integer solvedFlag;
    /**
     * Level key saved by the last onStop; progress is restored only when it equals the current
     * level key.
     */
    String initLevel;

    InterstitialAd interstitialAd;
    RewardedVideoAd rewardedVideoAd;
    AdView adView;
    /**
     * Each player is released and rebuilt on every play, and all three are released in onPause.
     */
    MediaPlayer buttonSound;
    MediaPlayer wrongSound;
    MediaPlayer refreshSound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window feature request has to come before setContentView further down, which is why
        // the layout is set only after it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // All three extras are read as strings; volumeSetting must not be null, since every sound
        // path calls equals on it.
        levelId = getIntent().getStringExtra("levelId");
        scoreValue = getIntent().getStringExtra("scoreVal");
        volumeSetting = getIntent().getStringExtra("volumeVal");
        // Sounds are only ever played when the volume extra is "1"; any other value keeps every
        // player null.
        if (volumeSetting.equals("1")) {
            buttonSound = MediaPlayer.create(this, R.raw.button);
            refreshSound = MediaPlayer.create(this, R.raw.refresh);
            wrongSound = MediaPlayer.create(this, R.raw.wrong);
        }

        setContentView(R.layout.activity_paheli);

        // The app id and every ad unit id are looked up by resource name, so each named string
        // must exist in the app's resources.
        MobileAds.initialize(this, getStringResource(this,"appId"));

        videoAdUnitId = getStringResource(this,"video");

        adView = findViewById(R.id.bannerAd);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // The rewarded ad is only loaded on demand, from the hint popup or the low-score dialog;
        // here it only gets this activity as its listener.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.setRewardedVideoAdListener(this);

        // The interstitial starts loading now so it may be ready when the player leaves through
        // the back row or the back key.
        interstitialAd = new InterstitialAd(riddle.this);
        interstitialAd.setAdUnitId(getStringResource(getApplicationContext(),"interAd"));
        AdRequest interstitialAdRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(interstitialAdRequest);

        loadLevel(levelId, scoreValue);

    }

    /**
     * Builds the level from resources named after levelKey, wires the back row, option letters,
     * answer slots, refresh, share and hint controls, then replays saved hints and slot contents.
     * For level key 7 the riddle is the string paheli_7 and the answer letters are the array
     * answer_7. scoreValue must parse as an integer.
     */
    private void loadLevel(final String levelKey, final String scoreValue){

        // Reset on each load; the two solve paths set it to 1 before their delayed finish.
        solvedFlag = 0;

        LinearLayout backLayout = findViewById(R.id.backLayout);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When an interstitial is ready the exit waits until the ad is closed; otherwise
                // the player leaves at once. Both paths send the level id and the current score
                // text back to MainActivity with CLEAR_TOP and end this activity, but only while
                // the level is unsolved.
                if(interstitialAd.isLoaded()){
                    interstitialAd.show();
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            if(solvedFlag==0){
                                playButtonSound();
                                Intent mainActivity = new Intent(getApplicationContext(), MainActivity.class);
                                mainActivity.putExtra("levelId", levelId);
                                mainActivity.putExtra("scoreVal", scoreText.getText().toString());
                                mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(mainActivity);
                                finish();
                            }
                        }
                    });
                }
                else{
                    if(solvedFlag==0){
                        playButtonSound();
                        Intent mainActivity = new Intent(getApplicationContext(), MainActivity.class);
                        mainActivity.putExtra("levelId", levelId);
                        mainActivity.putExtra("scoreVal", scoreText.getText().toString());
                        mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(mainActivity);
                        finish();
                    }
                }

            }
        });

        levelText = findViewById(R.id.level);
        levelText.setText(levelKey);

        riddleText = findViewById(R.id.paheliText);
        // The riddle text may hold HTML markup, which Html.fromHtml turns into styled text.
        String paheli = "paheli_" + levelKey;
        riddleText.setText(Html.fromHtml(getStringResource(this,paheli)));

        solutionText = findViewById(R.id.solText);
        String solution = "solution_" + levelKey;
        // The written-out answer is filled in now; its visibility is what the reveal-answer hint
        // and the restore logic switch on.
        solutionText.setText(getStringResource(this,solution));

        // One string per slot; arraysEqual compares it position by position with the slot texts,
        // so each entry must match a slot's letter exactly.
        String[] answers = getStringArrayResource(getApplicationContext(), "answer_"+levelKey);
        solutionLength = getStringResource(this,"solLength_"+levelKey);
        String solution_row_key = "solution_" + solutionLength;
        // Each answer length has its own prebuilt row of slots; only the row named solution_ plus
        // the length is shown, e.g. solution_5 for a five-letter answer, whose slots are
        // sol_opt_51 to sol_opt_55.
        Integer solution_row_id = getResources().getIdentifier(solution_row_key, "id",getPackageName());
        View solution_row = findViewById(solution_row_id);
        solution_row.setVisibility(View.VISIBLE);

        final TextView resultText = findViewById(R.id.result);
        final TextView wrongText = findViewById(R.id.resultWrong);

        // Must hold at least 14 entries, one for each option view option1 to option14.
        String[] options = getStringArrayResource(this, "option_" + levelKey);

        // Each listener captures its own optionText, so a tap knows which option the letter comes
        // from.
        for(int option=0; option<14; option++){
            String option_key = "option"+ Integer.toString(option+1);
            Integer option_id = getResources().getIdentifier(option_key, "id",getPackageName());
            final TextView optionText = findViewById(option_id);
            optionText.setText(options[option]);
            optionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Walks the slots in order. Each pass binds the slot's tap handler unless a
                    // hint revealed it, then fills the slot if it is the first empty one. After
                    // the last empty slot is filled the answer is checked, and later passes place
                    // nothing because the option is now empty.
                    for (int sol = 0; sol < Integer.parseInt(solutionLength); sol++) {
                        String option_id = "sol_opt_" + solutionLength + Integer.toString(sol + 1);
                        final Integer option = getResources().getIdentifier(option_id, "id", getPackageName());
                        final TextView optionText1 = findViewById(option);
                        // A revealed slot carries the value 1 under the hintButton tag key; it is
                        // kept unclickable here and skipped when handlers are bound.
                        Integer option_revealed = (Integer) optionText1.getTag(R.id.hintButton);
                        if(option_revealed!=null){
                            if(option_revealed==1){
                                optionText1.setClickable(false);
                            }
                        }
                        else{
                            // Tapping a filled slot sends its letter back to the option recorded
                            // in the slot's solution tag and empties the slot. The tag itself
                            // stays, so other code also checks that the slot text is non-empty
                            // before trusting it.
                            optionText1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    playButtonSound();

                                    resultText.setVisibility(View.GONE);
                                    wrongText.setVisibility(View.GONE);

                                    final Integer selected_solution_id = (Integer) optionText1.getTag(R.id.solution);
                                    if (selected_solution_id != null) {
                                        if (!optionText1.getText().toString().equals("")) {
                                            final TextView selected_option_text = findViewById(selected_solution_id);
                                            selected_option_text.setText(optionText1.getText().toString());
                                            selected_option_text.setBackgroundResource(R.drawable.layer);
                                            selected_option_text.setTextColor(getResources().getColor(R.color.options));
                                        }
                                    }
                                    optionText1.setText("");
                                    optionText1.setBackgroundResource(R.drawable.option_layer);
                                }
                            });
                        }
                        // A slot counts as free by its text alone, and the option must still hold
                        // a letter, so tapping an option that was already placed only binds slot
                        // handlers.
                        if(optionText1.getText().toString().isEmpty()){
                            if(!optionText.getText().toString().equals("")){

                                playButtonSound();

                                final String selected_option = optionText.getText().toString();

                                // The option's view id is stored on the slot so the letter can
                                // later be returned there; onStop saves this id to restore the
                                // slot.
                                final Integer selected_option_id = optionText.getId();
                                optionText.setText("");
                                optionText.setBackgroundResource(R.drawable.option_layer);

                                optionText1.setText(selected_option);
                                optionText1.setTag(R.id.solution, selected_option_id);
                                optionText1.setBackgroundResource(R.drawable.layer);
                                optionText1.setTextColor(getResources().getColor(R.color.options));

                                // Collects every slot's current text, revealed slots included, to
                                // test whether the answer is complete.
                                String[] solValues = new String[Integer.parseInt(solutionLength)];
                                for (int i = 0; i < Integer.parseInt(solutionLength); i++) {
                                    String sol_opt_id = "sol_opt_" + solutionLength + Integer.toString(i + 1);
                                    Integer sol_opt = getResources().getIdentifier(sol_opt_id, "id", getPackageName());
                                    TextView sol_opt_text = findViewById(sol_opt);
                                    solValues[i] = sol_opt_text.getText().toString();
                                }

                                // the answer is not complete yet, so stop after placing this letter
                                if (hasEmptyElement(solValues)) {
                                    break;
                                } else {
                                    // Only a full set of slots is judged, and letters must be in
                                    // answer order: a swapped pair counts as wrong.
                                    if (arraysEqual(answers, solValues)) {
                                        resultText.setVisibility(View.VISIBLE);
                                        final Integer score = scorePoints;
                                        // The reward is two points per answer letter, e.g. a
                                        // five-letter answer adds 10; score keeps the old value so
                                        // the animation starts from it.
                                        scorePoints += Integer.parseInt(solutionLength) * 2;
                                        disableInteraction();
                                        playRefreshSound();
                                        solvedFlag = 1;
                                        animateScore(score, scorePoints, scoreText);
                                        // The 1200 ms delay outlasts the 1000 ms score animation,
                                        // so scoreText already shows the final score when it is
                                        // read into the result. The result goes back through
                                        // setResult with RESULT_OK and pageTypeCounter "p" rather
                                        // than by starting MainActivity.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                                                mainIntent.putExtra("levelId", levelKey);
                                                mainIntent.putExtra("scoreVal", scoreText.getText().toString());
                                                mainIntent.putExtra("pageTypeCounter", "p");
                                                setResult(RESULT_OK, mainIntent);
                                                finish();
                                            }
                                        }, 1200);
                                    } else {

                                        // A wrong full answer leaves the letters in place; the
                                        // player clears them by tapping slots or refresh.
                                        wrongText.setVisibility(View.VISIBLE);
                                        if (volumeSetting.equals("1")) {
                                            if (wrongSound != null) {
                                                wrongSound.stop();
                                                wrongSound.reset();
                                                wrongSound.release();
                                                wrongSound = null;
                                            }
                                            // The wrong-answer player is rebuilt for each play so
                                            // the sound always starts from the beginning.
                                            wrongSound = MediaPlayer.create(getApplicationContext(), R.raw.wrong);
                                            wrongSound.start();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }

        // All saved progress lives in the private "levelSettings" preferences written by onStop.
        final SharedPreferences sharedPreferences = getSharedPreferences("levelSettings",MODE_PRIVATE);
        initLevel = sharedPreferences.getString("savedInitLevel","");
        // The rate flag is app-wide: onStop writes it back even if the hints are never opened.
        rateAppCounter = sharedPreferences.getString("savedRateAppCounter","");

        scoreText = findViewById(R.id.score);
        scoreText.setText(scoreValue);
        // scorePoints is parsed from the text just set, so a non-numeric score extra throws
        // NumberFormatException here.
        scorePoints = Integer.parseInt(scoreText.getText().toString());

        String remove_counter = sharedPreferences.getString("savedRemoveLetterCounter","");
        // A saved counter counts only for the level that was saved; opening another level starts
        // with no hints.
        if(!remove_counter.isEmpty() && initLevel.equals(levelKey)){
            removeLetterCounter = Integer.parseInt(remove_counter);
        }
        else{
            removeLetterCounter = 0;
        }
        // Removals are replayed in the order they were bought, e.g. a saved count of 2 hides the
        // options named by the first two entries of the remove array.
        for (int i=0; i<removeLetterCounter; i++){
            removeOption(levelKey, i, solutionLength);
        }

        String reveal_counter = sharedPreferences.getString("savedRevealLetterCounter","");
        if(!reveal_counter.isEmpty() && initLevel.equals(levelKey)){
            revealLetterCounter = Integer.parseInt(reveal_counter);
        }
        else{
            revealLetterCounter = 0;
        }
        // Reveals are replayed before the slots are restored, so revealed slots are already filled
        // and the restoring clicks pass over them.
        for(int i=0; i<revealLetterCounter; i++){
            revealSolutionLetter(levelKey,i,solutionLength, answers);
        }

        String reveal_counter_answer = sharedPreferences.getString("savedRevealAnswerCounter","");
        // "0" is treated like no saved value, so revealAnswerCounter ends up "0" or the saved
        // non-zero string.
        if(!reveal_counter_answer.isEmpty() && !reveal_counter_answer.equals("0") && initLevel.equals(levelKey)){
            revealAnswerCounter = reveal_counter_answer;
            solutionText.setVisibility(View.VISIBLE);
        }
        else{
            revealAnswerCounter = "0";
        }

        // Slot contents are restored only after the hints, by clicking the saved source options in
        // slot order. Each click fills the first empty slot, so a letter that lands before its own
        // slot, where the player had emptied one, is moved on to its slot.
        if(initLevel.equals(levelKey)) {
            for (int i = 0; i < Integer.parseInt(solutionLength); i++) {

                String sol_opt_id = sharedPreferences.getString("savedSolKey" + Integer.toString(i),"");
                if((sol_opt_id!=null) && (!sol_opt_id.isEmpty())){
                    // The saved value is the source option's view id as a decimal string; clicking
                    // that option runs the normal placement path.
                    findViewById(Integer.parseInt(sol_opt_id)).performClick();
                    TextView saved_slot = findViewById(getResources().getIdentifier("sol_opt_" + solutionLength + Integer.toString(i + 1), "id", getPackageName()));
                    // Example with three slots where the player had emptied the first:
                    // savedSolKey0 is empty, so i=0 does nothing; the click for i=1 fills slot
                    // one, slot two stays empty, and the j=0 pass finds slot one tagged with that
                    // option id and moves the letter on.
                    for (int j = 0; j < i && saved_slot.getText().toString().isEmpty(); j++) {
                        TextView filled_slot = findViewById(getResources().getIdentifier("sol_opt_" + solutionLength + Integer.toString(j + 1), "id", getPackageName()));
                        // Matching the slot's solution tag, as a string, against the saved id
                        // picks out the letter just placed rather than any other letter in an
                        // earlier slot.
                        if (!filled_slot.getText().toString().isEmpty() && sol_opt_id.equals(String.valueOf(filled_slot.getTag(R.id.solution)))) {
                            saved_slot.setText(filled_slot.getText().toString());
                            saved_slot.setTag(R.id.solution, filled_slot.getTag(R.id.solution));
                            saved_slot.setBackgroundResource(R.drawable.layer);
                            saved_slot.setTextColor(getResources().getColor(R.color.options));
                            filled_slot.setText("");
                            filled_slot.setBackgroundResource(R.drawable.option_layer);
                            // The emptied option's click places nothing and binds the tap of every slot.
                            findViewById(Integer.parseInt(sol_opt_id)).performClick();
                        }
                    }
                }

            }
        }
        final ImageView refreshButton = findViewById(R.id.refreshButton);
        // Returns every placed letter to its option and empties the slots, leaving revealed slots
        // alone. The remove and reveal hints call it first, so placed letters are back in their
        // options before an option is hidden or a slot is overwritten.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for (int sol = 0; sol < Integer.parseInt(solutionLength); sol++) {

                    playRefreshSound();

                    resultText.setVisibility(View.GONE);
                    wrongText.setVisibility(View.GONE);

                    String option_id = "sol_opt_" + solutionLength + Integer.toString(sol+1);
                    Integer option = getResources().getIdentifier(option_id, "id", getPackageName());
                    TextView optionText = findViewById(option);
                    Integer selected_solution_id = (Integer) optionText.getTag(R.id.solution);
                    Integer option_revealed = (Integer) optionText.getTag(R.id.hintButton);
                    if(option_revealed!=null){
                        if(option_revealed==1){
                            optionText.setClickable(false);
                        }
                    }
                    else{
                        if (selected_solution_id != null) {
                            if (!optionText.getText().toString().equals("")) {
                                TextView selected_option_text = findViewById(selected_solution_id);
                                selected_option_text.setText(optionText.getText().toString());
                                selected_option_text.setBackgroundResource(R.drawable.layer);
                                selected_option_text.setTextColor(getResources().getColor(R.color.options));
                            }
                        }
                        // The slot's solution tag is left set; the empty text is what marks the
                        // slot as free.
                        optionText.setText("");
                        optionText.setBackgroundResource(R.drawable.option_layer);
                    }

                }
            }
        });

        TextView shareButton = findViewById(R.id.shareButton);
        // Shares a picture of the riddle text: the view is drawn into a bitmap, written as
        // image.png in the images folder of the app cache, and sent through a content URI together
        // with a message string.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                View view = findViewById(R.id.paheliText);
                Bitmap bitmap;

                // The bitmap takes the view's laid-out size in pixels.
                bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(bitmap);
                Drawable bgDrawable =view.getBackground();
                // The background is painted first, with a fallback colour when the view has none,
                // so the saved PNG is not transparent behind the text.
                if (bgDrawable!=null) {
                    bgDrawable.draw(canvas);
                }
                else{
                    canvas.drawColor(getResources().getColor(R.color.answerBackground));
                }
                view.draw(canvas);

                FileOutputStream out = null;

                try {
                    // Every share writes to the same cache file, so only the latest picture is
                    // kept.
                    File folder = new File(getApplicationContext().getCacheDir(), "images");
                    folder.mkdirs();
                    out = new FileOutputStream(folder + "/image.png");
                    // PNG is a lossless format, the compression factor (100) is ignored
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                File imagePath = new File(getApplicationContext().getCacheDir(), "images");
                File newFile = new File(imagePath, "image.png");
                // The authority string must match the FileProvider declared for this app, and the
                // images folder in the cache must be one of its shared paths, or getUriForFile
                // throws IllegalArgumentException.
                Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), "com.alravan.riddles.fileprovider", newFile);

                // The share text is the msg string, a newline, and the app's store page address.
                String share_msg = getStringResource(getApplicationContext(),"msg") + "\n" + "https://play.google.com/store/apps/details?id=com.alravan.riddles";

                if (contentUri != null) {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // temp permission for receiving app to read this file
                    shareIntent.setType("*/*");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, share_msg);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                    try{
                        // A chooser lets the player pick the receiving app; the toast covers the
                        // case where no activity can take the intent.
                        startActivity(Intent.createChooser(shareIntent, "Share via"));
                    }
                    catch (ActivityNotFoundException e){
                        Toast.makeText(getApplicationContext(), "No App Available", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        final ImageView hintButton = findViewById(R.id.hintButton);
        // Each tap inflates a new full-screen hint popup. Every paid row decides at this moment,
        // from the current counters and scorePoints, whether it is hidden, opens the low-score
        // dialog or performs the hint; that choice stays fixed until the popup is opened again.
        hintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                playRefreshSound();

                LayoutInflater layoutInflater =
                        (LayoutInflater)getBaseContext()
                                .getSystemService(LAYOUT_INFLATER_SERVICE);
                View popupView = layoutInflater.inflate(R.layout.hint, null);


                // MATCH_PARENT in both directions makes the popup cover the whole window.
                hintPopup = new PopupWindow(
                        popupView, LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);

                ImageView cancelButton = popupView.findViewById(R.id.hintCancelButton);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playButtonSound();
                        dismissHintPopup();
                    }
                });

                LinearLayout removeLetter = popupView.findViewById(R.id.removeLetter);

                // There are 14 options and solutionLength of them are needed for the answer, so at
                // most 14 minus that many can be removed; a five-letter answer allows 9 removals,
                // after which the row is hidden.
                if(removeLetterCounter==(14-Integer.parseInt(solutionLength))){
                    removeLetter.setVisibility(View.GONE);
                }
                else if(scorePoints<10){
                    removeLetter.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            playRefreshSound();

                            showNotEnoughCoinsDialog();

                        }
                    });
                }
                else{
                    removeLetter.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            playRefreshSound();

                            // The old score is kept for the animation start, the cost is taken,
                            // and placed letters go back to their options before the next option
                            // is hidden.
                            final Integer score = scorePoints;
                            scorePoints -= 10;
                            animateScore(score, scorePoints, scoreText);
                            refreshButton.performClick();
                            removeOption(levelKey, removeLetterCounter, solutionLength);
                            removeLetterCounter += 1;
                            dismissHintPopup();

                        }
                    });
                }

                LinearLayout revealLetter = popupView.findViewById(R.id.revealLetter);

                // Once every slot has been revealed there is nothing left to reveal, so the row is
                // hidden.
                if(revealLetterCounter==Integer.parseInt(solutionLength)){
                    revealLetter.setVisibility(View.GONE);
                }
                else if(scorePoints<30){
                    revealLetter.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            playRefreshSound();
                            showNotEnoughCoinsDialog();
                        }
                    });
                }
                else{
                    revealLetter.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            playRefreshSound();

                            final Integer score = scorePoints;
                            scorePoints -= 30;
                            animateScore(score, scorePoints, scoreText);
                            refreshButton.performClick();
                            revealSolutionLetter(levelKey, revealLetterCounter, solutionLength, answers);
                            revealLetterCounter += 1;

                            // Revealing the last slot completes the answer without the full-slot
                            // check, so it takes the same solved path as a correct answer, adding
                            // two points per letter after the 30-point cost.
                            if(revealLetterCounter==Integer.parseInt(solutionLength)){
                                resultText.setVisibility(View.VISIBLE);
                                final Integer score1 = scorePoints;
                                scorePoints += Integer.parseInt(solutionLength) * 2;
                                disableInteraction();
                                playRefreshSound();
                                solvedFlag = 1;
                                animateScore(score1, scorePoints, scoreText);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                                        mainIntent.putExtra("levelId", levelKey);
                                        mainIntent.putExtra("scoreVal", scoreText.getText().toString());
                                        mainIntent.putExtra("pageTypeCounter", "p");
                                        setResult(RESULT_OK, mainIntent);
                                        finish();
                                    }
                                }, 1200);
                            }

                            dismissHintPopup();

                        }
                    });
                }

                LinearLayout revealAnswer = popupView.findViewById(R.id.revealAnswer);

                // The visibility of the written-out answer is the only test; once it is shown the
                // row is hidden.
                if(solutionText.getVisibility()== View.VISIBLE){
                    revealAnswer.setVisibility(View.GONE);
                }
                else if(scorePoints<60){
                    revealAnswer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            playRefreshSound();
                            showNotEnoughCoinsDialog();
                        }
                    });
                }
                else{
                    revealAnswer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            playRefreshSound();

                            final Integer score = scorePoints;
                            scorePoints -= 60;
                            animateScore(score, scorePoints, scoreText);
                            solutionText.setVisibility(View.VISIBLE);
                            // Stored as "1" so onStop saves it and a later loadLevel shows the
                            // answer again.
                            revealAnswerCounter = "1";
                            dismissHintPopup();

                        }
                    });
                }

                LinearLayout viewVideo = popupView.findViewById(R.id.viewVideo);
                // Watching a video needs a network; without one a message dialog is shown. With
                // one, an ad load starts only if no ad is ready, and the loading panel stays up
                // until an ad callback or onPause hides it.
                viewVideo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!isNetworkAvailable()){
                            AlertDialog.Builder dialog = new AlertDialog.Builder(riddle.this);
                            dialog.setMessage(getStringResource(getApplicationContext(),"noInternet"));
                            dialog.setPositiveButton(getStringResource(getApplicationContext(),"thik"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    playButtonSound();
                                }
                            });
                            AlertDialog alertDialog = dialog.create();
                            alertDialog.show();
                        }
                        else {
                            if (!rewardedVideoAd.isLoaded()) {
                                rewardedVideoAd.loadAd(videoAdUnitId, new AdRequest.Builder().build());
                            }
                            dismissHintPopup();
                            findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
                        }
                    }
                });

                LinearLayout rateEarn = popupView.findViewById(R.id.rateEarn);
                rateEarn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!isNetworkAvailable()){
                            AlertDialog.Builder dialog = new AlertDialog.Builder(riddle.this);
                            dialog.setMessage(getStringResource(getApplicationContext(),"noInternet"));
                            dialog.setPositiveButton(getStringResource(getApplicationContext(),"thik"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    playButtonSound();
                                }
                            });
                            AlertDialog alertDialog = dialog.create();
                            alertDialog.show();
                        }
                        else {
                            try {
                                // The store app is tried first through the market scheme; when no
                                // activity handles it, the same page is opened through its web
                                // address.
                                startActivity(buildMarketIntent("market://details"));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(buildMarketIntent("https://play.google.com/store/apps/details"));
                            }

                            rateAppCounter = "1";
                            final Integer score = scorePoints;
                            // The 50-point bonus is given as soon as the store page is launched.
                            scorePoints += 50;
                            animateScore(score, scorePoints, scoreText);
                        }
                    }
                });
                // Once the rate flag is saved, the row is no longer offered.
                if(sharedPreferences.getString("savedRateAppCounter","").equals("1")){
                    // The saved preference is read here, not rateAppCounter, so a rating made in
                    // this session hides the row only after onStop has written the flag.
                    rateAppCounter = "1";
                    rateEarn.setVisibility(View.GONE);
                }
                // NO_GRAVITY with zero offsets places the popup at the top-left corner of the
                // tapped button's window.
                hintPopup.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
            }
        });

    }

    /**
     * Looks a string up by its resource name in this app's package; getIdentifier gives 0 for an
     * unknown name, and getString then throws Resources.NotFoundException.
     */
    public static String getStringResource(Context c, String rName) {
        return c.getResources().getString(c.getResources().getIdentifier(rName, "string", c.getPackageName()));
    }

    /**
     * Same lookup for string arrays, with the same failure on an unknown name.
     */
    private static String[] getStringArrayResource(Context c, String rName) {
        return c.getResources().getStringArray(c.getResources().getIdentifier(rName, "array", c.getPackageName()));
    }

    /**
     * True only when both arrays have the same length and equal strings at every index; e.g.
     * {"A","B"} and {"B","A"} are not equal. Entries of array1 are dereferenced, so they must be
     * non-null.
     */
    public static boolean arraysEqual(String[] array1, String[] array2) {
        if (array1.length != array2.length)
            return false;
        for (int i = 0; i < array1.length; i++) {
            if (!array1[i].equals(array2[i]))
                return false;
        }
        return true;
    }

    /**
     * Returns true as soon as one element is the empty string; an empty array gives false.
     */
    public static boolean hasEmptyElement(String[] array) {
        for (String element : array) {
            if (element.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fills one slot with its answer letter and hides the option holding that letter.
     * revealCounter picks the entry of the sol array for this length, which names the 1-based slot
     * to reveal next; if that entry is 3 for a four-letter answer, slot sol_opt_43 gets
     * answers[2].
     */
    public void revealSolutionLetter(String levelKey, Integer revealCounter, String solutionLength, String[] answers){

        String[] sol = getStringArrayResource(getApplicationContext(), "sol"+solutionLength);

        Integer sol_index = Integer.parseInt(sol[revealCounter]) - 1;

        final String sol_opt_id = "sol_opt_" + solutionLength + sol[revealCounter];
        final Integer sol_option = getResources().getIdentifier(sol_opt_id, "id", getPackageName());
        TextView sol_option_text = findViewById(sol_option);
        // The tag locks this slot against refresh and against tap handlers bound later. The slot no
        // longer holds a tapped option's letter, so onStop saves no option for it.
        sol_option_text.setTag(R.id.hintButton, 1);
        sol_option_text.setTag(R.id.solution, null);
        sol_option_text.setText(answers[sol_index]);
        sol_option_text.setBackgroundResource(R.drawable.layer);
        sol_option_text.setTextColor(getResources().getColor(R.color.options));
        sol_option_text.setClickable(false);

        // answerNumber_ plus the level key maps each answer position to the number of the option
        // holding that letter, so that option is hidden once the letter sits in its slot.
        String[] answer_number = getStringArrayResource(getApplicationContext(), "answerNumber_" + levelKey);
        String reveal_option_id = "option" + answer_number[sol_index];
        Integer reveal_option = getResources().getIdentifier(reveal_option_id, "id", getPackageName());
        View reveal_option_view = findViewById(reveal_option);
        // INVISIBLE keeps the option's space, so the other options do not shift.
        reveal_option_view.setVisibility(View.INVISIBLE);

    }

    /**
     * Hides one wrong option: entry counter of the remove array for this length gives a 1-based
     * index into removeNumber_ plus the level key, and the value found there is the option number
     * to hide. counter must be below the remove array's length.
     */
    public void removeOption(String levelKey, Integer counter, String solutionLength){

        String[] removeValue = getStringArrayResource(getApplicationContext(), "remove" + solutionLength);

        // For example, an entry of 2 selects removeNumber_[1], and a value of 9 there hides
        // option9.
        Integer removeIndex = Integer.parseInt(removeValue[counter]) - 1;
        String[] remove_option_number = getStringArrayResource(getApplicationContext(), "removeNumber_" + levelKey);
        String remove_option_id = "option" + remove_option_number[removeIndex];
        Integer remove_option = getResources().getIdentifier(remove_option_id, "id", getPackageName());
        View remove_option_view = findViewById(remove_option);
        remove_option_view.setVisibility(View.INVISIBLE);

    }

    /**
     * Used on solving: turns off clicks on refresh, the hint button, the back row and the slots of
     * the current length.
     */
    public void disableInteraction(){
        ImageView refreshButton = findViewById(R.id.refreshButton);
        refreshButton.setClickable(false);
        ImageView hintButton = findViewById(R.id.hintButton);
        hintButton.setClickable(false);
        LinearLayout backLayout = findViewById(R.id.backLayout);
        backLayout.setClickable(false);
        for(int sol=0; sol<Integer.parseInt(solutionLength); sol++){
            String option_id = "sol_opt_" + solutionLength + Integer.toString(sol+1);
            Integer option = getResources().getIdentifier(option_id, "id", getPackageName());
            TextView optionText = findViewById(option);
            optionText.setClickable(false);
        }

    }

    /**
     * Saves progress each time the activity stops: the level id, the hint counters as strings, the
     * rate flag and, for each slot, the source option's view id. A slot gets an empty string when
     * it is empty, revealed or has no recorded option, which loadLevel reads as nothing to
     * restore.
     */
    @Override
    protected void onStop() {
        super.onStop();
        dismissHintPopup();

        SharedPreferences sharedPreferences = getSharedPreferences("levelSettings",MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString("savedInitLevel",levelId);

        String removeCounter = Integer.toString(removeLetterCounter);
        editor.putString("savedRemoveLetterCounter",removeCounter);

        String revealCounter = Integer.toString(revealLetterCounter);
        editor.putString("savedRevealLetterCounter",revealCounter);

        editor.putString("savedRevealAnswerCounter",revealAnswerCounter);

        editor.putString("savedRateAppCounter", rateAppCounter);

        // Only keys 0 to length minus 1 are written; keys left over from a longer answer stay
        // stored but are not read for this level.
        for(int sol=0; sol<Integer.parseInt(solutionLength); sol++){
            String option_id = "sol_opt_" + solutionLength + Integer.toString(sol+1);
            Integer option = getResources().getIdentifier(option_id, "id", getPackageName());
            TextView optionText = findViewById(option);
            Integer selected_solution_id = (Integer) optionText.getTag(R.id.solution);
            if(selected_solution_id!=null){
                if(!optionText.getText().toString().equals("")){
                    editor.putString("savedSolKey" + Integer.toString(sol),Integer.toString(selected_solution_id));
                }
                else{
                    editor.putString("savedSolKey" + Integer.toString(sol),"");
                }
            }
            else{
                editor.putString("savedSolKey" + Integer.toString(sol),"");
            }
        }

        // commit writes synchronously, so the values are stored before onStop returns.
        editor.commit();
    }

    /**
     * Counts the TextView from one whole number to another over one second, writing each animated
     * value as text; the last value written is to.
     */
    public void animateScore(int from, int to, final TextView view){
        ValueAnimator valueAnimator = ValueAnimator.ofInt(from, to);
        valueAnimator.setDuration(1000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setText(animation.getAnimatedValue().toString());
            }
        });
        valueAnimator.start();
    }

    /**
     * Mirrors the back row without the button sound: with an interstitial ready, leaving waits for
     * it to close. While solvedFlag is 1 no navigation happens, leaving the delayed result to
     * finish the activity.
     */
    @Override
    public void onBackPressed() {
        if(interstitialAd.isLoaded()){
            interstitialAd.show();
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    if(solvedFlag==0){
                        Intent mainActivity = new Intent(getApplicationContext(), MainActivity.class);
                        mainActivity.putExtra("levelId", levelId);
                        mainActivity.putExtra("scoreVal", scoreText.getText().toString());
                        mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(mainActivity);
                        finish();
                    }
                }
            });
        }
        else{
            if(solvedFlag==0){
                Intent mainActivity = new Intent(getApplicationContext(), MainActivity.class);
                mainActivity.putExtra("levelId", levelId);
                mainActivity.putExtra("scoreVal", scoreText.getText().toString());
                mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainActivity);
                finish();
                super.onBackPressed();
            }
        }
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Shows the video as soon as it loads, so the load requests made from the hint popup and the
     * low-score dialog lead straight to playback.
     */
    @Override
    public void onRewardedVideoAdLoaded() {
        rewardedVideoAd.show();
    }

    @Override
    public void onRewardedVideoAdOpened() {
        findViewById(R.id.loadingPanel).setVisibility(View.GONE);
    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {

    }

    /**
     * Each reward adds a fixed 100 points; the amount in rewardItem is not used.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
        final Integer score = scorePoints;
        scorePoints += 100;
        animateScore(score, scorePoints, scoreText);
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    /**
     * Clears the loading panel and tells the player, with the poorInternet message, that no video
     * could be loaded.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        findViewById(R.id.loadingPanel).setVisibility(View.GONE);

        AlertDialog.Builder dialog = new AlertDialog.Builder(riddle.this);
        dialog.setMessage(getStringResource(getApplicationContext(),"poorInternet"));
        dialog.setPositiveButton(getStringResource(getApplicationContext(),"thik"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                playButtonSound();
            }
        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    /**
     * Forwards the lifecycle to the rewarded ad and clears any loading panel left showing.
     */
    @Override
    protected void onResume() {
        rewardedVideoAd.resume(this);
        findViewById(R.id.loadingPanel).setVisibility(View.GONE);
        super.onResume();
    }

    /**
     * Releases all three sound players; the play methods create new ones the next time a sound is
     * needed, so sounds work again after resuming.
     */
    @Override
    protected void onPause() {
        rewardedVideoAd.pause(this);
        findViewById(R.id.loadingPanel).setVisibility(View.GONE);
        super.onPause();
        if (buttonSound != null) {
            Log.d("mydebug", "options not null on pause");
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
        if (wrongSound != null) {
            wrongSound.stop();
            wrongSound.reset();
            wrongSound.release();
            wrongSound = null;
        }
    }

    @Override
    protected void onDestroy() {
        rewardedVideoAd.destroy(this);
        findViewById(R.id.loadingPanel).setVisibility(View.GONE);
        super.onDestroy();
    }

    /**
     * Plays only when volumeSetting is "1"; the previous player is released and a new one created
     * each time, so a quick second tap restarts the click from the start.
     */
    public void playButtonSound(){
        if(volumeSetting.equals("1")) {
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

    /**
     * Same pattern as playButtonSound, for the refresh sound.
     */
    public void playRefreshSound(){
        if(volumeSetting.equals("1")) {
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

    /**
     * Offered when a hint costs more than scorePoints: the positive button checks the network and
     * then starts a rewarded-video load exactly as the video row does, and the negative button
     * only plays the click.
     */
    public void showNotEnoughCoinsDialog(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(riddle.this, AlertDialog.THEME_HOLO_DARK);
        dialog.setMessage(Html.fromHtml(getStringResource(getApplicationContext(),"lessSikke")));
        dialog.setPositiveButton(getStringResource(getApplicationContext(),"yes"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                playButtonSound();

                if(!isNetworkAvailable()){

                    AlertDialog.Builder internetDialog = new AlertDialog.Builder(riddle.this);
                    internetDialog.setMessage(getStringResource(getApplicationContext(),"noInternet"));
                    internetDialog.setPositiveButton(getStringResource(getApplicationContext(),"thik"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            playButtonSound();
                        }
                    });
                    AlertDialog alertDialog = internetDialog.create();
                    alertDialog.show();

                }
                else {
                    if (!rewardedVideoAd.isLoaded()) {
                        rewardedVideoAd.loadAd(videoAdUnitId, new AdRequest.Builder().build());
                    }
                    dismissHintPopup();
                    findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
                }
            }
        });
        dialog.setNegativeButton(getStringResource(getApplicationContext(),"no"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                playButtonSound();
            }
        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    Intent buildMarketIntent(String uri) {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(String.format("%s?id=%s", uri , getPackageName())));
        // NO_HISTORY keeps the store screen off the back stack once it is left; on API 21 and
        // later NEW_DOCUMENT opens it as its own task entry, and older versions use
        // CLEAR_WHEN_TASK_RESET instead.
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            flags |= Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        } else {
            //noinspection deprecation
            flags |= Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
        }
        marketIntent.addFlags(flags);
        return marketIntent;
    }

    /**
     * Does nothing when no popup is open; setting the field to null makes repeated calls, such as
     * the one from onStop, do nothing.
     */
    public void dismissHintPopup(){
        if(hintPopup!=null){
            hintPopup.dismiss();
            hintPopup = null;
        }
    }
}
