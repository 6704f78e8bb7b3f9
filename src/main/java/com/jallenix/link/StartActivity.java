/*
 * Main menu screen: onCreate wires the buttons and the points label to onClick, animates them,
 * starts looping background music unless silent mode is on, and shows a spinner while StartTask
 * runs. StartTask asks AppConnect for points and reads two remote config switches through
 * MobclickAgent off the UI thread, then onPostExecute fills the labels and decides whether the
 * points views and an ad appear. onResume and onPause keep the music in step with the stored
 * silent_mode flag, and onResume reloads the encrypted highest score. Several shared fields it
 * reads and writes, such as silent_mode, pref, point, highest_score and offer_switcher, are
 * inherited from BaseActivity.
 */
package com.jallenix.link;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidclub.AppConnect;
import com.heqee.utils.DesUtils;
import com.mobclick.android.MobclickAgent;

public class StartActivity extends BaseActivity {

	private ImageButton btnPlay;
	private ImageButton btnHelp;
	private ImageButton btnFeedback;
	private ImageButton btnExit;
	private ImageButton btnPoints;
	private NotificationManager nMgr;
	private ImageView imgTitle;
	private TextView text_highest_score;
	private TextView text_points;
	/**
	 * Created once in onCreate and released only in onDestroy; onResume and onPause start and
	 * pause it on each visit.
	 */
	private MediaPlayer player;
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);
		// Shown just before StartTask starts and dismissed in its onPostExecute, so the menu stays
		// covered until the remote values arrive.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("loading...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		btnPlay = (ImageButton) findViewById(R.id.play_btn);
		btnHelp = (ImageButton) findViewById(R.id.help_btn);
		btnFeedback = (ImageButton) findViewById(R.id.feedback_btn);
		btnExit = (ImageButton) findViewById(R.id.exit_btn);
		btnPoints = (ImageButton) findViewById(R.id.points_btn);
		imgTitle = (ImageView) findViewById(R.id.title_img);
		text_highest_score = (TextView) findViewById(R.id.text_highest_score);
		text_points = (TextView) findViewById(R.id.text_points);
		// add listeners to buttons
		btnPlay.setOnClickListener(this);
		btnHelp.setOnClickListener(this);
		btnFeedback.setOnClickListener(this);
		btnExit.setOnClickListener(this);
		btnPoints.setOnClickListener(this);
		text_points.setOnClickListener(this);

		Animation scale = AnimationUtils.loadAnimation(this, R.anim.scale_anim);
		btnPlay.startAnimation(scale);
		btnHelp.startAnimation(scale);
		btnPoints.startAnimation(scale);
		btnFeedback.startAnimation(scale);
		btnExit.startAnimation(scale);
		imgTitle.startAnimation(scale);
		text_highest_score.startAnimation(scale);
		text_points.startAnimation(scale);
		// Started here only when silent mode is off; onResume rereads the preference and calls
		// start again, which leaves an already playing player running.
		player = MediaPlayer.create(this, R.raw.bg);
		player.setLooping(true);
		if (!silent_mode)
			player.start();
		progressDialog.show();
		new StartTask().execute();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play_btn:
			System.out.println(offer_switcher+"============StartActivity");
			Intent intent = new Intent(this, MainActivity.class);
			// offer_switcher holds whatever StartTask has stored so far; if the task has not
			// finished, the field's earlier value is passed as the "ad" extra.
			intent.putExtra("ad", offer_switcher);
			startActivity(intent);
			break;
		case R.id.feedback_btn:
			MobclickAgent.openFeedbackActivity(this);
			break;
		case R.id.help_btn:
			ShowHelp(this);
			break;
		case R.id.points_btn:
		// The points button and the points label share this branch: a tip toast, then the
		// AppConnect offer list.
		case R.id.text_points:
			Toast.makeText(this, getText(R.string.start_active_tip), Toast.LENGTH_LONG)
					.show();
			AppConnect.getInstance(this).showOffers(this);
			break;
		case R.id.exit_btn:
			ExitGame();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on each resume so the stored setting, not the value from onCreate, decides
		// whether music starts.
		silent_mode = pref.getBoolean("silent_mode", false);
		if (!silent_mode) {
			player.start();
		}
		// 获取存储的最高分
		String highest_score_str = pref.getString("highest_score", "");
		try {
			// The stored score is DES-encrypted with the package name as key; a missing value, a
			// failed decrypt or a non-number throws, the empty catch swallows it, and
			// highest_score and its label keep their earlier values.
			DesUtils des = new DesUtils(getApplication().getPackageName());
			highest_score = Integer
					.parseInt(des.decrypt(highest_score_str));
			text_highest_score.setText(getText(R.string.start_highest_score)
					.toString().replace("$", String.valueOf(highest_score)));
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses only when not silent, mirroring onResume, which starts only when not silent.
		if (!silent_mode) {
			player.pause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		player.release();
		// Removes the notification that showNotification posts with id 0, if one was posted.
		if (nMgr != null)
			nMgr.cancel(0);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Posts a notification with id 0 whose tap reopens MainActivity with FLAG_ACTIVITY_SINGLE_TOP;
	 * the manager is looked up lazily and kept in nMgr so onDestroy can cancel it.
	 */
	private void showNotification() {
		Notification notifi = new Notification(R.drawable.icon,
				getText(R.string.app_name), System.currentTimeMillis());
		Intent notificationIntent = new Intent(this, MainActivity.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pIntent = PendingIntent.getActivity(
				getApplicationContext(), 0, notificationIntent, 0);
		notifi.setLatestEventInfo(getApplicationContext(),
				getText(R.string.app_name), getText(R.string.back_game),
				pIntent);
		if (nMgr == null)
			nMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nMgr.notify(0, notifi);

	}

	/**
	 * Back opens the exit confirmation instead of leaving at once; every key, Back included,
	 * returns false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ExitGame();
		}
		return false;
	}

	/**
	 * Only the positive button finishes the activity; the negative button has no listener, so it
	 * just closes the dialog.
	 */
	public void ExitGame() {
		AlertDialog.Builder dialog_exit = new AlertDialog.Builder(this);
		dialog_exit.setTitle(getText(R.string.alert_dialog_title));
		dialog_exit.setMessage(getText(R.string.sure_quit_game));
		dialog_exit.setPositiveButton(getText(R.string.alert_dialog_ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						StartActivity.this.finish();
					}
				}).create();
		dialog_exit.setNegativeButton(getText(R.string.alert_dialog_cancel),
				null).create();
		dialog_exit.show();
	}

	/**
	 * Puts the current point value in the message and, on confirm, dismisses the dialog and opens
	 * the AppConnect offer list.
	 */
	public void Active() {
		AlertDialog.Builder dialog_active = new AlertDialog.Builder(this);
		dialog_active.setTitle(getText(R.string.start_active_dialog_title));
		dialog_active.setMessage("您还没有激活完全版，积分大于1即可自动激活。感谢对作者的支持！\n目前积分："
				+ point);
		dialog_active.setPositiveButton(
				getText(R.string.start_active_dialog_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 打开积分墙
						AppConnect.getInstance(StartActivity.this).showOffers(
								StartActivity.this);
					}
				}).create();
		dialog_active.show();
	}

	/**
	 * Runs the remote lookups off the UI thread; its result is the offer switch, which
	 * onPostExecute also reads straight from the field.
	 */
	private class StartTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// 获取app积分
			AppConnect.getInstance(StartActivity.this).getPoints(
					StartActivity.this);
			// Both switches come from MobclickAgent config under keys inherited from BaseActivity
			// and land in shared fields that the play button and onPostExecute read.
			ad_switcher = MobclickAgent.getConfigParams(
					getApplicationContext(), ad_switcher_key);
			offer_switcher = MobclickAgent.getConfigParams(
					getApplicationContext(), offer_switcher_key);
			return offer_switcher;
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismisses the spinner from onCreate, then substitutes point and highest_score for
			// "$" in the string templates.
			progressDialog.dismiss();
			text_points.setText(getText(R.string.start_points).toString()
					.replace("$", String.valueOf(point)));
			text_highest_score.setText(getText(R.string.start_highest_score)
					.toString().replace("$", String.valueOf(highest_score)));
			text_points.setText(getText(R.string.start_points).toString()
					.replace("$", String.valueOf(point)));
			// The points views become visible only for the exact value "on".
			if(offer_switcher.equals("on")){
				text_points.setVisibility(View.VISIBLE);
				btnPoints.setVisibility(View.VISIBLE);
			}
			// Example: with "on" and point 30 both points views appear and ShowAd(true) runs; with
			// "off" neither happens; with another non-empty value and point 10 only the ad runs;
			// at 60 points or more no ad is shown.
			if (!offer_switcher.equals("off") && !offer_switcher.equals("")
					&& point < 60) {
				ShowAd(true);
			}
			super.onPostExecute(result);
		}
	}
}
