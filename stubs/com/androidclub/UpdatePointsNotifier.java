/*
 * Stand-in for the offer-wall SDK's points callback (the SDK is served by no registry).
 */
package com.androidclub;

public interface UpdatePointsNotifier {
	void getUpdatePoints(String currencyName, int pointTotal);

	void getUpdatePointsFailed(String error);
}
