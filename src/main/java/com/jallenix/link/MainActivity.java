/*
 * Drives the game screen: it wires a GameView to a timer SeekBar, refresh and tip buttons with
 * their count labels, and serves as the view's timer, state and tools listener. onCreate restores
 * the theme, the refresh and help counts and the sound setting from the inherited preferences
 * before play starts. GameView state callbacks post to a Handler, which adds the remaining time to
 * the score, saves a new best score and shows a result MyDialog. When a count is zero and offers
 * are on, a dialog trades points for more uses through Point2HelpAndRefresh. quit(), called from
 * onStop, writes counts and best score back encrypted.
 */
package com.jallenix.link;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidclub.AppConnect;
import com.heqee.utils.DesUtils;
import com.mobclick.android.MobclickAgent;
import com.jallenix.link.view.GameView;
import com.jallenix.link.view.OnStateListener;
import com.jallenix.link.view.OnTimerListener;
import com.jallenix.link.view.OnToolsChangeListener;

public class MainActivity extends BaseActivity implements View.OnClickListener,
		OnTimerListener, OnStateListener, OnToolsChangeListener {
	private ImageButton btnRefresh, btnTip;
	private TextView textTipNum, textRefreshNum;
	/**
	 * Holds the latest result dialog; each success or failure message replaces it.
	 */
	private MyDialog dialog;
	private GameView gameView;
	/**
	 * Shows time left; it is disabled so only onTimer moves it, never the player's finger.
	 */
	private SeekBar progress;
	/**
	 * Intent extra "ad"; both "off" and the empty string disable ads here and in the back-key
	 * handler.
	 */
	private String ad;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		btnRefresh = (ImageButton) findViewById(R.id.refresh_btn);
		btnTip = (ImageButton) findViewById(R.id.tip_btn);
		gameView = (GameView) findViewById(R.id.game_view);
		progress = (SeekBar) findViewById(R.id.timer);
		textRefreshNum = (TextView) findViewById(R.id.text_refresh_num);
		textTipNum = (TextView) findViewById(R.id.text_tip_num);

		// The theme is set on the view before StartPlay below, so the first game already uses the
		// saved theme.
		LoadTheme();

		// The bar's range equals the game's total time, so onTimer can pass leftTime into it
		// unchanged.
		progress.setMax(gameView.getTotalTime());
		progress.setEnabled(false);

		// The count labels share their button's branch in onClick, so tapping a number acts like
		// tapping its button.
		btnRefresh.setOnClickListener(this);
		textRefreshNum.setOnClickListener(this);
		textTipNum.setOnClickListener(this);
		btnTip.setOnClickListener(this);

		gameView.setOnTimerListener(this);
		gameView.setOnStateListener(this);
		gameView.setOnToolsChangedListener(this);

		Animation transIn = AnimationUtils.loadAnimation(this,
				R.anim.trans_in);
		btnRefresh.startAnimation(transIn);
		btnTip.startAnimation(transIn);
		gameView.startAnimation(transIn);

		// Restores the counts saved encrypted by quit() and Point2HelpAndRefresh. An empty string
		// keeps GameView's own starting values, and a decrypt or parse failure lands in the empty
		// catch, which also keeps them.
		try {
			DesUtils des = new DesUtils(getApplication()
					.getPackageName());
			String help = pref.getString("help", "");
			if (help.length() > 0) {
				gameView.Help = Integer.parseInt(des.decrypt(help));
			}
			String refresh = pref.getString("refresh", "");
			if (refresh.length() > 0) {
				gameView.Refresh = Integer.parseInt(des.decrypt(refresh));
			}
		} catch (Exception e) {

		}

		// 初始化音乐资源
		GameView.initSound(this);
		// Copies the inherited sound setting before StartPlay, so the game starts muted or not as
		// saved.
		gameView.silent_mode = silent_mode;
		// 开始游戏
		gameView.StartPlay(false);

		ad = getIntent().getStringExtra("ad");

		// 加载广告
		if (!ad.equals("off") && !ad.equals("")) {
			// Ads run only when the launching intent passed an ad value other than "off" or empty.
			ShowAd(false);
			PopAd();
		}

		// Prints the offer switch and point balance to standard output.
		System.out.println(offer_switcher + "=========" + point);
	}

	// 加载主题
	private void LoadTheme() {
		// The stored value is a menu item id, not a drawable; it is mapped to that theme's first
		// drawable, and an id matching no case keeps cartoon1, the same as the default.
		int ThemeTag = pref.getInt("theme", R.id.menu_theme_cartoon);
		int ThemeValue = R.drawable.cartoon1;
		switch (ThemeTag) {
		case R.id.menu_theme_mcake:
			ThemeValue = R.drawable.mcake_1;
			break;
		case R.id.menu_theme_fruit:
			ThemeValue = R.drawable.fruit_1;
			break;
		case R.id.menu_theme_dongwu:
			ThemeValue = R.drawable.dongwu1;
			break;
		case R.id.menu_theme_cartoon:
			ThemeValue = R.drawable.cartoon1;
			break;
		case R.id.menu_theme_food:
			ThemeValue = R.drawable.food1;
			break;
		case R.id.menu_theme_biaoqing:
			ThemeValue = R.drawable.biaoqing1;
			break;
		case R.id.menu_theme_guo:
			ThemeValue = R.drawable.guo1;
			break;
		case R.id.menu_theme_dongxi:
			ThemeValue = R.drawable.dongxi1;
			break;
		case R.id.menu_theme_shengdan:
			ThemeValue = R.drawable.shengdan1;
			break;
		}

		gameView.Theme = ThemeValue;
		gameView.LoadTheme();

	}

	// 保存主题
	private void SaveTheme(int theme) {
		// 写入单个属性Editor
		SharedPreferences.Editor editor = pref.edit();
		// Stores the menu item id, which LoadTheme and onCreateOptionsMenu read back.
		editor.putInt("theme", theme);
		editor.commit();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Pairs with PausePlay in onPause.
		gameView.RestartPlay();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		gameView.PausePlay();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the foreground saves counts and best score and finishes the activity.
		this.quit();
	}

	public void onDestroy() {
		super.onDestroy();
		// Mode 5 is the value OnStateChanged handles as the end state, releasing the player and
		// stopping the timer.
		gameView.setMode(5);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refresh_btn:
		case R.id.text_refresh_num:
			// Out of refreshes with offers on, the tap opens a purchase dialog instead of
			// refreshing. Below 10 points only a button to the AppConnect offer wall is given;
			// otherwise every 10 points buys one use.
			if (gameView.Refresh == 0 && offer_switcher.equals("on")) {
				AlertDialog.Builder dialog_tip = new AlertDialog.Builder(this);
				dialog_tip.setTitle(getText(R.string.point_refresh_title));
				if (point < 10) {
					dialog_tip.setMessage(getText(R.string.point_refresh_content_1).toString().replace("$1", String.valueOf(point)));
					dialog_tip.setPositiveButton(
						getText(R.string.point_refresh_btn), 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								AppConnect.getInstance(MainActivity.this).showOffers(MainActivity.this);
							}
						}
					).create();

				} else {
					dialog_tip.setMessage(getText(R.string.point_refresh_content_2).toString().replace("$1", String.valueOf(point)));
					// all is point/10 by integer division. For example 57 points gives all = 5, so
					// buttons for 5, 2 (5/2) and 1 (5/4) appear, costing 50, 20 and 10 points. The
					// neutral button needs all above 2 and the negative one above 4, so all = 2
					// shows a single button.
					int all = Integer.parseInt(new StringBuilder().append(point/10).toString());
					dialog_tip.setPositiveButton(
						new StringBuilder().append(all).append(getText(R.string.point_refresh_dw)).toString(),
						new Point2HelpAndRefresh(all, "refresh")
					).create();
					if (all > 2) {
						dialog_tip.setNeutralButton(
							new StringBuilder().append(all / 2).append(getText(R.string.point_refresh_dw)).toString(),
							new Point2HelpAndRefresh(all / 2, "refresh")
						).create();
					}
						
					if (all > 4) {
						dialog_tip.setNegativeButton(
							new StringBuilder().append(all / 4).append(getText(R.string.point_refresh_dw)).toString(),
							new Point2HelpAndRefresh(all / 4, "refresh")
						).create();
					}
				}
				dialog_tip.show();
				return;
			}
			Animation shake01 = AnimationUtils.loadAnimation(this, R.anim.shake);
			btnRefresh.startAnimation(shake01);
			// Refreshes remain or offers are off: shake the button and let GameView perform the
			// refresh.
			gameView.refreshChange();
			break;
		case R.id.tip_btn:
		case R.id.text_tip_num:
			// Same flow as the refresh branch, using the point_help strings and the "help" type.
			if (gameView.Help == 0 && offer_switcher.equals("on")) {
				AlertDialog.Builder dialog_tip = new AlertDialog.Builder(this);
				dialog_tip.setTitle(getText(R.string.point_help_title));
				if (point < 10) {
					dialog_tip.setMessage(getText(R.string.point_help_content_1).toString().replace("$1", String.valueOf(point)));
					dialog_tip.setPositiveButton(
						getText(R.string.point_help_btn), 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								AppConnect.getInstance(MainActivity.this).showOffers(MainActivity.this);
							}
						}
					).create();

				} else {
					dialog_tip.setMessage(getText(R.string.point_help_content_2).toString().replace("$1", String.valueOf(point)));
					int all = Integer.parseInt(new StringBuilder().append(point/10).toString());
					dialog_tip.setPositiveButton(
						new StringBuilder().append(all).append(getText(R.string.point_help_dw)).toString(), 
						new Point2HelpAndRefresh(all, "help")
					).create();
					if (all > 2) {
						dialog_tip.setNeutralButton(
							new StringBuilder().append(all / 2).append(getText(R.string.point_help_dw)).toString(), 
							new Point2HelpAndRefresh(all / 2, "help")
						).create();
					}
					if (all > 4) {
						dialog_tip.setNegativeButton(
							new StringBuilder().append(all / 4).append(getText(R.string.point_help_dw)).toString(), 
							new Point2HelpAndRefresh(all / 4, "help")
						).create();
					}
				}
				dialog_tip.show();
				return;
			}
			Animation shake02 = AnimationUtils.loadAnimation(this, R.anim.shake);
			btnTip.startAnimation(shake02);
			// autoClear carries out the tip inside GameView.
			gameView.autoClear();
			break;
		}
	}

	/**
	 * Receives the messages OnStateChanged posts: what 0 means the level was cleared, 1 that it
	 * was lost.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// is_dialog blocks a second result while one is showing; this handler sets it right
			// after show().
			if (!gameView.is_dialog) {
				// The time left on the bar is added to the score, e.g. 40 units remaining adds 40.
				// A new best is saved at once, encrypted, in addition to the save in quit().
				gameView.Score += progress.getProgress();
				if (gameView.Score > highest_score) {
					highest_score = gameView.Score;
					try {
						// 写入单个属性Editor
						SharedPreferences.Editor editor = pref.edit();
						DesUtils des = new DesUtils(getApplication().getPackageName());
						editor.putString("highest_score", des.encrypt(String.valueOf(gameView.Score)));
						editor.commit();
					} catch (Exception e) {
						
					}
				}

				switch (msg.what) {
				case 0:
					// The text fills $1, $2 and $3 with gameView.Pass, the score and the best
					// score; the time passed is total time minus what the bar still shows.
					dialog = new MyDialog(
						MainActivity.this, 
						gameView,
						getText(R.string.game_over_success).toString()
							.replace("$1", String.valueOf(gameView.Pass))
							.replace("$2", String.valueOf(gameView.Score))
							.replace("$3", String.valueOf(highest_score)),
						gameView.getTotalTime() - progress.getProgress(), 
						true
					);
					
					dialog.show();
					gameView.is_dialog = true;
					PopAd();
					break;
				case 1:
					dialog = new MyDialog(
						MainActivity.this, 
						gameView,
						getText(R.string.game_over_fail).toString()
							.replace("$1", String.valueOf(gameView.Pass))
							.replace("$2", String.valueOf(gameView.Score))
							.replace("$3", String.valueOf(highest_score)),
						gameView.getTotalTime() - progress.getProgress(), 
						false
					);
					
					dialog.show();
					gameView.is_dialog = true;
					PopAd();
					break;
				}
			}
		}
	};

	public void onTimer(int leftTime) {
		// leftTime goes straight into the bar, whose max was set to the total time in onCreate.
		progress.setProgress(leftTime);
	}

	public void OnStateChanged(int StateMode) {
		// States 1 and 2 go through the handler instead of showing dialogs here; 3 stops the
		// player and timer, 5 releases the player. Other values are ignored.
		switch (StateMode) {
		case 1:// 通关
			handler.sendEmptyMessage(0);
			break;
		case 2:// 失败
			handler.sendEmptyMessage(1);
			break;
		case 3:// 暂停
			gameView.player.stop();
			gameView.stopTimer();
			break;
		case 5:// 结束
			gameView.player.release();
			gameView.stopTimer();
			break;
		}
	}

	public void onRefreshChanged(int count) {
		// The count argument is ignored; the label reads the current value back from GameView.
		textRefreshNum.setText(""+gameView.getRefreshNum());
	}

	public void onTipChanged(int count) {
		textTipNum.setText(""+gameView.getTipNum());
	}

	/**
	 * Saves help and refresh counts and, when beaten, the best score, each encrypted with a
	 * DesUtils keyed by the package name. If anything throws before commit, nothing is stored, but
	 * finish() still runs.
	 */
	public void quit() {
		try {
			// 写入单个属性Editor
			SharedPreferences.Editor editor = pref.edit();
			DesUtils des = new DesUtils(getApplication().getPackageName());
			if (gameView.Score > highest_score) {
				highest_score = gameView.Score;
				editor.putString("highest_score", des.encrypt(String.valueOf(gameView.Score)));
			}
			editor.putString("help", des.encrypt(String.valueOf(gameView.Help)));
			editor.putString("refresh", des.encrypt(String.valueOf(gameView.Refresh)));
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
	}
	
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
		 //从xml文件加载菜单
		 getMenuInflater().inflate(R.menu.menu, menu);
		 //选中当前主题
		 int theme_menu_id = pref.getInt("theme", R.id.menu_theme_cartoon);
		 // The saved theme id must match an item in the menu resource for this check to find it.
		 menu.findItem(theme_menu_id).setChecked(true);
		 
		 //初始化静音按钮状态
		 boolean silent_mode = pref.getBoolean("silent_mode", false);
		 MenuItem silent = menu.findItem(R.id.menu_silent_mode);
		 if (silent_mode) {
			 // Icon and title show the current state; onOptionsItemSelected later reads the title
			 // back to decide which way to toggle.
			 silent.setIcon(android.R.drawable.ic_lock_silent_mode_off);
			 silent.setTitle(getText(R.string.silent_mode_on));
		 } else {
			 silent.setIcon(android.R.drawable.ic_lock_silent_mode);
			 silent.setTitle(getText(R.string.silent_mode_off));
		 }
		 
		 return super.onCreateOptionsMenu(menu);
	 }
	 
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
	  switch (item.getItemId()) {
	  case R.id.menu_new_game:
		  gameView.StartPlay(false);
		  break;
	  case R.id.menu_shuaxin:
		  gameView.change();
		  break;
	  case R.id.menu_theme_mcake:
		  // Each theme case sets the drawable, saves the item id for the next launch, checks the
		  // item, reloads the theme in GameView and calls change(), as the menu_shuaxin item does.
		  gameView.Theme = R.drawable.mcake_1;
		  SaveTheme(item.getItemId());
		  item.setChecked(true);
		  gameView.LoadTheme();
		  gameView.change();
		  break;
	  case R.id.menu_theme_fruit:
		  gameView.Theme = R.drawable.fruit_1;
		  SaveTheme(item.getItemId());
		  item.setChecked(true);
		  gameView.LoadTheme();
		  gameView.change();
		  break;
	  case R.id.menu_theme_dongwu:
		  gameView.Theme = R.drawable.dongwu1;
		  SaveTheme(item.getItemId());
		  item.setChecked(true);
		  gameView.LoadTheme();
		  gameView.change();
		  break;
	  case R.id.menu_theme_cartoon:
		  gameView.Theme = R.drawable.cartoon1;
		  SaveTheme(item.getItemId());
		  item.setChecked(true);
		  gameView.LoadTheme();
		  gameView.change();
		  break;
	  case R.id.menu_theme_food:
		  gameView.Theme = R.drawable.food1;
		  SaveTheme(item.getItemId());
		  item.setChecked(true);
		  gameView.LoadTheme();
		  gameView.change();
		  break;
	  case R.id.menu_theme_biaoqing:
		  gameView.Theme = R.drawable.biaoqing1;
		  SaveTheme(item.getItemId());
		  item.setChecked(true);
		  gameView.LoadTheme();
		  gameView.change();
		  break;
	  case R.id.menu_theme_guo:
		  gameView.Theme = R.drawable.guo1;
		  SaveTheme(item.getItemId());
		  item.setChecked(true);
		  gameView.LoadTheme();
		  gameView.change();
		  break;
	  case R.id.menu_theme_dongxi:
		  gameView.Theme = R.drawable.dongxi1;
		  SaveTheme(item.getItemId());
		  item.setChecked(true);
		  gameView.LoadTheme();
		  gameView.change();
		  break;
	  case R.id.menu_theme_shengdan:
		  gameView.Theme = R.drawable.shengdan1;
		  SaveTheme(item.getItemId());
		  item.setChecked(true);
		  gameView.LoadTheme();
		  gameView.change();
		  break;
	  case R.id.menu_silent_mode:
		  // The title is the only state consulted: if it still says silent mode is off, sound is
		  // turned off and music paused; otherwise music resumes. The inherited field, the
		  // GameView flag and the saved preference are updated together.
		  if (item.getTitle().equals(getText(R.string.silent_mode_off))) {
			  gameView.silent_mode = true;
			  gameView.player.pause();
			  silent_mode = true;
			  SaveSilentMode(true);
			  item.setIcon(android.R.drawable.ic_lock_silent_mode_off); 
			  item.setTitle(getText(R.string.silent_mode_on));
			  Toast.makeText(this, getText(R.string.silent_mode_isoff), 2000).show();
		  } else {
			  gameView.silent_mode = false;
			  gameView.player.start();
			  silent_mode = false;
			  SaveSilentMode(false);
			  item.setIcon(android.R.drawable.ic_lock_silent_mode); 
			  item.setTitle(getText(R.string.silent_mode_off));
			  Toast.makeText(this, getText(R.string.silent_mode_ison), 2000).show();
		  }
		  break;
	  case R.id.menu_about:
		  // Shown when the package lookup throws.
		  String versionName = "1.0";
		  try {
			  PackageManager manager = getPackageManager();
			  PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			  versionName = info.versionName;
		  } catch (Exception e) {
			  
		  }
		  AlertDialog.Builder dialog_about = new AlertDialog.Builder(this);
		  dialog_about.setTitle(getText(R.string.game_about_title));
		  dialog_about.setMessage(getText(R.string.app_name) + versionName + "\n" + getText(R.string.game_about_content));
		  dialog_about.setPositiveButton(getText(R.string.alert_dialog_ok), null).create();
		  dialog_about.show();
		  break;
	  case R.id.menu_exit:
		  AlertDialog.Builder dialog_exit = new AlertDialog.Builder(this);
		  dialog_exit.setTitle(getText(R.string.alert_dialog_title));
		  dialog_exit.setMessage(getText(R.string.sure_quit));
		  dialog_exit.setPositiveButton(
			  getText(R.string.alert_dialog_ok), 
			  new DialogInterface.OnClickListener() {
				  public void onClick(DialogInterface dialog, int which) {
					  MainActivity.this.quit();
				  }
			  }
		  ).create();
		  dialog_exit.setNegativeButton(getText(R.string.alert_dialog_cancel), null).create();
		  dialog_exit.show();
		  break;
	  case R.id.menu_help:
		  ShowHelp(this);
		  break;
	  case R.id.menu_feedback:
		  MobclickAgent.openFeedbackActivity(this);
		  break;
	  }

	  // The parent is called for every item, handled or not.
	  return super.onOptionsItemSelected(item);
	 }
	 
	 @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 捕获按钮事件
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			// With ads enabled, QuitPopAd handles the exit; otherwise the same confirm dialog as
			// the exit menu item appears. The method returns false for every key.
			if (!ad.equals("off") && !ad.equals("")) {
				QuitPopAd.getInstance().show(this);
			} else {
				AlertDialog.Builder dialog_exit = new AlertDialog.Builder(this);
				dialog_exit.setTitle(getText(R.string.alert_dialog_title));
				dialog_exit.setMessage(getText(R.string.sure_quit));
				dialog_exit.setPositiveButton(
					getText(R.string.alert_dialog_ok), 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							MainActivity.this.quit();
						}
					}
				).create();
				dialog_exit.setNegativeButton(getText(R.string.alert_dialog_cancel), null).create();
				dialog_exit.show();
			}
		}
		return false;
	}
	
	/**
	 * Button handler built with a count all and a type, "help" or "refresh". It spends all*10
	 * points through AppConnect and sets the matching GameView count and label to all.
	 */
	public class Point2HelpAndRefresh implements DialogInterface.OnClickListener {
		int all = 0;
		String type;
		
		public Point2HelpAndRefresh (int all, String type) {
			this.all = all;
			this.type = type;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();

			try {
				AppConnect.getInstance(MainActivity.this).spendPoints(all * 10, MainActivity.this);
				// point is checked right after spendPoints, and a balance above 1 counts as
				// success. The count is replaced by all rather than added to, then stored
				// encrypted under the same key quit() uses.
				if(point>1){ 
					SharedPreferences.Editor editor = pref.edit();
					DesUtils des = new DesUtils(getApplication().getPackageName());
					if(type.equals("help")){
						Toast.makeText(MainActivity.this, "" + MainActivity.this.getText(R.string.point_help_success) + all, 5000).show();
						gameView.Help = all;
						textTipNum.setText("" + all);
						editor.putString("help", des.encrypt(new StringBuilder().append(all).toString()));
		            }
					if(type.equals("refresh")){
						Toast.makeText(MainActivity.this, "" + MainActivity.this.getText(R.string.point_refresh_success) + all, 5000).show();
						gameView.Refresh = all;
						textRefreshNum.setText("" + all);
						editor.putString("refresh", des.encrypt(new StringBuilder().append(all).toString()));
		            }
					editor.commit();

		        }else{
		        	// The help failure text is shown for both types.
		        	Toast.makeText(MainActivity.this, MainActivity.this.getText(R.string.point_help_fail), 2000).show();
		        }
	        } catch (Exception e) {
	        	
	        }
		}
		
	}
}
