/*
 * Activity subclass of OffersWebView whose onCreate only passes the saved state on to the parent
 * class.
 */
package com.jallenix.link;

import android.os.Bundle;

import com.androidclub.OffersWebView;

public class RpGnwxqhlqllGnOsEdRn extends OffersWebView {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

	}
}
