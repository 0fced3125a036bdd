package com.alravan.riddles;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;

/**
 * Home screen. It keeps level, score and volume as strings in "counterSettings" and hands them to
 * riddle and answer screens.
 */
public class MainActivity extends AppCompatActivity {

	TextView scoreText;
	ImageView volumeIcon;
	PopupWindow proPopup;
	/**
	 * volumeValue is "1" for sound on and anything else for off. pageType comes from the level's
	 * result.
	 */
	String scoreValue, levelId, volumeValue, pageType;
	Integer levelCount, resultState;
	MediaPlayer musicPlayer, buttonPlayer;
	AnimationDrawable playAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_main);

		// Stays 0 until a level returns RESULT_OK. From then on onResume prepares music without
		// starting it.
		resultState = 0; // no return result

		// Read preferences
		SharedPreferences counterSettings = getSharedPreferences("counterSettings", MODE_PRIVATE);
		levelId = counterSettings.getString("savedLevelID", "");
		scoreValue = counterSettings.getString("savedScoreValue", "");
		volumeValue = counterSettings.getString("savedVolumeValue", "");
		// The "count" string resource must parse as an integer, or parseInt throws. levelId equal
		// to levelCount + 1 means every level is done.
		levelCount = Integer.parseInt(getResourceString(this, "count"));

		// Defaults apply when nothing is stored: score 200, level 1, sound on.
		if (scoreValue.isEmpty())
			scoreValue = "200";
		if (levelId.isEmpty())
			levelId = "1";
		if (volumeValue.isEmpty())
			volumeValue = "1";

		// Intent extras take precedence over stored values.
		if (getIntent().getStringExtra("levelId") != null) {
			levelId = getIntent().getStringExtra("levelId");
		}
		if (getIntent().getStringExtra("scoreVal") != null) {
			scoreValue = getIntent().getStringExtra("scoreVal");
		}

		volumeIcon = findViewById(R.id.volume);

		MobileAds.initialize(this, getResourceString(this, "appId"));

		volumeIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Turning sound off releases both players. Turning it on recreates them, and the
				// music loops at once.
				if (volumeValue.equals("1")) {
					volumeIcon.setImageResource(R.drawable.volume_off);
					releasePlayers();
					volumeValue = "0";
				} else {
					volumeIcon.setImageResource(R.drawable.volume_on);
					musicPlayer = MediaPlayer.create(getApplicationContext(), R.raw.play);
					musicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					musicPlayer.setLooping(true);
					musicPlayer.start();
					buttonPlayer = MediaPlayer.create(getApplicationContext(), R.raw.button);
					volumeValue = "1";
				}
			}
		});

		scoreText = findViewById(R.id.mainScoreText);

		// reading score
		scoreText.setText(scoreValue);

		// Reset
		final TextView resetButton = findViewById(R.id.reset);
		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder questionDialog = new AlertDialog.Builder(MainActivity.this, AlertDialog.THEME_HOLO_DARK);
				questionDialog.setTitle(getResourceString(getApplicationContext(), "gameTitle"));
				// Past the last level, the dialog shows the end-of-game text instead of the reset
				// text.
				if (Integer.parseInt(levelId) == (levelCount + 1))
					questionDialog.setMessage(getResourceString(getApplicationContext(), "gameEnd"));
				else
					questionDialog.setMessage(getResourceString(getApplicationContext(), "gameReset"));
				questionDialog.setPositiveButton(getResourceString(getApplicationContext(), "yes"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								playButtonSound();
								SharedPreferences sharedPreferences = getSharedPreferences("counterSettings", MODE_PRIVATE);
								SharedPreferences.Editor counterEdit = sharedPreferences.edit();
								// Wipes progress from both preference files before relaunching
								// this screen.
								counterEdit.clear();
								counterEdit.commit();

								sharedPreferences = getSharedPreferences("levelSettings", MODE_PRIVATE);
								counterEdit = sharedPreferences.edit();
								counterEdit.clear();
								counterEdit.commit();

								Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
								myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(myIntent);
								finish();

							}
						});
				questionDialog.setNegativeButton(getResourceString(getApplicationContext(), "no"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								playButtonSound();
							}
						});
				questionDialog.show();
			}
		});

		// Play
		ImageView play = findViewById(R.id.play);
		// The play view's drawable must be an AnimationDrawable, or this cast throws.
		playAnimation = (AnimationDrawable) play.getDrawable(); // get the drawable, and cast it to an AnimationDrawable
		play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After the last level, Play opens the reset dialog.
				if (Integer.parseInt(levelId) == (levelCount + 1))
					resetButton.performClick();
				else {
					releasePlayers();
					Intent myIntent = new Intent(getApplicationContext(), riddle.class);
					myIntent.putExtra("levelId", levelId);
					myIntent.putExtra("scoreVal", scoreValue);
					myIntent.putExtra("volumeVal", volumeValue);
					// Request code 1 is the only one onActivityResult handles.
					startActivityForResult(myIntent, 1);
				}
			}
		});

		// Buy Pro
		final TextView buyButton = findViewById(R.id.buyPro);
		buyButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
				View popupView = layoutInflater.inflate(R.layout.pro_layout, null);
				proPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

				TextView close = popupView.findViewById(R.id.close);
				close.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						playButtonSound();
						dismissPopup();
					}
				});

				TextView buy = popupView.findViewById(R.id.buy_to_play);
				buy.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						// Tries the store app's market scheme first, then falls back to the web
						// page when no app handles it.
						try {
							// launch the Android Market
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.riddlespro")));
						} catch (android.content.ActivityNotFoundException anfe) {
							// Market not installed, launch a web browser to the Android Market website
							startActivity(new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("http://play.google.com/store/apps/details?id=com.example.riddlespro")));
						}
						dismissPopup();
					}
				});

				// The popup fills the screen. buyButton only supplies the window it attaches to.
				proPopup.showAtLocation(buyButton, Gravity.NO_GRAVITY, 0, 0);
			}
		});

		// Rate
		final TextView rateButton = findViewById(R.id.rate);
		rateButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				try {
					startActivity(createStoreIntent("market://details"));
				} catch (ActivityNotFoundException anfe) {
					startActivity(createStoreIntent("https://play.google.com/store/apps/details"));
				}

			}
		});
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			// Only RESULT_OK (-1) is handled, and the result must carry "pageTypeCounter". "p"
			// opens answer and "u" reopens riddle, both under request 1, so their results come
			// back here.
			if (resultCode == RESULT_OK) {
				resultState = 1; // returned from a level
				levelId = data.getStringExtra("levelId");
				pageType = data.getStringExtra("pageTypeCounter");
				scoreValue = data.getStringExtra("scoreVal");

				if (pageType.equals("p")) {
					Intent myIntent = new Intent(getApplicationContext(), answer.class);
					myIntent.putExtra("levelId", levelId);
					myIntent.putExtra("scoreVal", scoreValue);
					myIntent.putExtra("volumeVal", volumeValue);
					startActivityForResult(myIntent, 1);
				} else if (pageType.equals("u")) {
					Intent myIntent = new Intent(getApplicationContext(), riddle.class);
					myIntent.putExtra("levelId", levelId);
					myIntent.putExtra("scoreVal", scoreValue);
					myIntent.putExtra("volumeVal", volumeValue);
					startActivityForResult(myIntent, 1);
				}
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Started here, not in onCreate, because the drawable is not yet attached to a window
		// there.
		playAnimation.start();

	}

	/**
	 * Looks up a string by resource name at runtime. An unknown name resolves to id 0, and
	 * getString then throws.
	 */
	public static String getResourceString(Context context, String name) {
		return context.getResources().getString(context.getResources().getIdentifier(name, "string",
				context.getPackageName()));
	}

	/**
	 * Nulls each player after release so onResume and playButtonSound know to create a new one.
	 */
	private void releasePlayers() {

		if (musicPlayer != null) {
			musicPlayer.stop();
			musicPlayer.reset();
			musicPlayer.release();
			musicPlayer = null;
		}

		if (buttonPlayer != null) {
			buttonPlayer.stop();
			buttonPlayer.reset();
			buttonPlayer.release();
			buttonPlayer = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves on every stop so onCreate can restore the values later.
		SharedPreferences sharedPreferences = getSharedPreferences("counterSettings", MODE_PRIVATE);
		SharedPreferences.Editor counterEdit = sharedPreferences.edit();

		counterEdit.putString("savedLevelID", levelId);
		counterEdit.putString("savedScoreValue", scoreValue);
		counterEdit.putString("savedVolumeValue", volumeValue);

		counterEdit.commit();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Players are always released on pause. onResume recreates them when volume is "1".
		releasePlayers();

	}

	@Override
	protected void onResume() {
		super.onResume();
		if ((musicPlayer == null) && (volumeValue.equals("1"))) {
			Log.d("mydebug", "Play music");
			musicPlayer = MediaPlayer.create(this, R.raw.play);
			musicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			musicPlayer.setLooping(true);

			// When returning from a level, music is prepared but stays silent.
			if (resultState == 0)
				// play music only when not returning from a level
				musicPlayer.start();

			volumeIcon.setImageResource(R.drawable.volume_on);

			buttonPlayer = MediaPlayer.create(this, R.raw.button);
		} else {
			volumeIcon.setImageResource(R.drawable.volume_off);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissPopup();
	}

	public final void playButtonSound() {
		// Each press releases the previous player and creates a fresh one, so a quick second tap
		// restarts the sound.
		if (volumeValue.equals("1")) {
			if (buttonPlayer != null) {
				buttonPlayer.stop();
				buttonPlayer.reset();
				buttonPlayer.release();
				buttonPlayer = null;
			}

			buttonPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.button);
			buttonPlayer.start();
		}
	}

	public final void dismissPopup() {
		if (proPopup != null) {
			proPopup.dismiss();
			proPopup = null;
		}
	}

	final Intent createStoreIntent(String storeUri) {
		Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(
				"%s?id=%s", storeUri, getPackageName())));
		// Either way the store opens in its own task and is not kept in history.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			storeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
					Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
					Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		} else {
			storeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
					Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
					Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		}
		return storeIntent;
	}
}
