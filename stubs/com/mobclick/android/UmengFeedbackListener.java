/*
 * Stand-in for the Umeng analytics SDK's feedback callback (the SDK is served by no registry).
 */
package com.mobclick.android;

public interface UmengFeedbackListener {
	/** code: 0 sent, 1 failed, 2 no new reply. */
	void onFeedbackReturned(int code);
}
