/*
 * Forwards recognizer dialog state changes to the activity's UiHandler as message codes: 10 record
 * end, 11 record begin, 12 recorder error, 13 wait begin, 14 wait end, and 15 recognizer error
 * with the flag boxed as an Integer in obj. Voice level and list callbacks are ignored.
 */
package test.testapi;

import android.os.Message;

import com.cyvomex.recognizer.interf.NewRecognizerViewListenerInterface;

final class RecognizerViewListener implements
		NewRecognizerViewListenerInterface {

	long lastTimeMs;
	final ApiTestActivity activity;

	RecognizerViewListener(ApiTestActivity activity) {
		this.activity = activity;
		lastTimeMs = 0;
	}

	public void onVoiceValue(int value) {
	}

	public void setListView(String[] list) {
		return;
	}

	public void onRecordEnd() {
		activity.uiHandler.sendEmptyMessage(10);
	}

	public void onRecordBegin() {
		activity.uiHandler.sendEmptyMessage(11);
	}

	public void onRecorderError(int errCode) {
		activity.uiHandler.sendEmptyMessage(12);
	}

	public void onWaitBegin() {
		activity.uiHandler.sendEmptyMessage(13);
	}

	public void onWaitEnd() {
		activity.uiHandler.sendEmptyMessage(14);

	}

	public void onRecognizerError(int flag) {
		activity.uiHandler.sendMessage(Message.obtain(activity.uiHandler,
				15, flag));
	}

}
