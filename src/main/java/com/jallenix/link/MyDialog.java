/*
 * Builds the level-end dialog from a message and the seconds used, and on any button tap dismisses
 * itself before acting: menu finishes the hosting activity, replay calls StartPlay(false) on the
 * board, and next calls StartPlay(true). The Next button is hidden whenever success is false.
 */
package com.jallenix.link;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jallenix.link.view.GameView;

/**
 * The level-end dialog: the message, the time used, and the menu, replay and (after a won level)
 * next buttons.
 */
public class MyDialog extends Dialog implements View.OnClickListener {
	/**
	 * Must be an Activity, since the menu button casts it in order to finish it.
	 */
	private Context context;
	private GameView gameView;

	public MyDialog(Context context, GameView gameView, String message, int timeUsed, boolean success) {
		super(context, R.style.dialog);
		this.context = context;
		this.gameView = gameView;
		// The layout must be set first, because the findViewById calls below look up views in it;
		// the time text then has each '$' replaced by timeUsed.
		setContentView(R.layout.dialog_view);
		((TextView) findViewById(R.id.text_message)).setText(message);
		((TextView) findViewById(R.id.text_time)).setText(context.getText(R.string.time).toString()
				.replace("$", String.valueOf(timeUsed)));
		findViewById(R.id.menu_imgbtn).setOnClickListener(this);
		findViewById(R.id.replay_imgbtn).setOnClickListener(this);
		findViewById(R.id.next_imgbtn).setOnClickListener(this);
		if (!success)
			findViewById(R.id.next_imgbtn).setVisibility(View.GONE);
	}

	public void onClick(View v) {
		dismiss();
		switch (v.getId()) {
		case R.id.menu_imgbtn:
			// back to the start screen, which started the game screen
			((Activity) context).finish();
			break;
		case R.id.replay_imgbtn:
			gameView.StartPlay(false);
			break;
		case R.id.next_imgbtn:
			gameView.StartPlay(true);
			break;
		}
	}
}
