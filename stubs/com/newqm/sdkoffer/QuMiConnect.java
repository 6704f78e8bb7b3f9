/*
 * Stand-in for the QuMi ad SDK's connection (the SDK is served by no registry): nothing to connect.
 */
package com.newqm.sdkoffer;

import android.content.Context;

public class QuMiConnect {
	public static void ConnectQuMi(Context context, String appId, String secret) {
	}
}
