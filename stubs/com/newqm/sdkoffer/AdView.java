/*
 * Stand-in for the QuMi ad SDK's banner (the SDK is served by no registry): a plain placeholder.
 */
package com.newqm.sdkoffer;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class AdView extends TextView {
	public AdView(Context context) {
		super(context);
		setText("AD banner (stand-in)");
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.rgb(255, 193, 7));
		setPadding(24, 8, 24, 8);
	}
}
