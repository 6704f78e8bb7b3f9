/*
 * Stand-in for the offer-wall SDK's offers page (the SDK is served by no registry): a plain page
 * that lists no offers.
 */
package com.androidclub;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class OffersWebView extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView page = new TextView(this);
		page.setText("Offer wall (stand-in): no offers.");
		setContentView(page);
	}
}
