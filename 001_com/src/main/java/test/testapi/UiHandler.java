/*
 * Applies the codes sent by RecognizerViewListener to ApiTestActivity's start button, status text
 * and toast. Code 13 (wait begin) disables the start button, and codes 10, 11, 12, 14 and 15
 * enable it again. Codes 12, 14 and 15 also restore the start button in place of stop. Code 16
 * only sets the status text, and unknown codes are ignored.
 */
package test.testapi;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class UiHandler extends Handler {

	final ApiTestActivity activity;

	UiHandler(ApiTestActivity activity) {
		this.activity = activity;

	}

	public void handleMessage(Message msg) {

		switch (msg.what) {
		case 11:
			activity.startButton.setEnabled(true);
			activity.statusText.setVisibility(View.VISIBLE);
			activity.statusText.setText("正在录音");
			activity.showToast("ON_RECORD_BEGIN");
			break;
		case 12:
			activity.startButton.setEnabled(true);
			activity.statusText.setText("");
			activity.showToast("ON_RECORDER_ERROR");
			activity.updateRecordButtons(false);
			break;
		case 10:
			activity.startButton.setEnabled(true);
			// After the user pressed stop, record end leaves the status text as the stop button
			// cleared it.
			if (!activity.stopped) {
				activity.statusText.setText("获取内容");
			}
			activity.showToast("ON_RECORD_END");
			break;

		case 13:
			activity.startButton.setEnabled(false);
			activity.statusText.setText("获取内容");
			activity.showToast("ON_WAIT_BEGIN");
			break;
		case 14:
			activity.startButton.setEnabled(true);
			activity.statusText.setText("");

			activity.showToast("ON_WAIT_END");
			activity.updateRecordButtons(false);
			break;
		case 15:
			activity.startButton.setEnabled(true);
			// The flag arrives boxed from onRecognizerError; -1 gets its own message, and any
			// other value is shown in parentheses, e.g. flag 3 puts "(3)" at the start.
			Integer ec = (Integer) msg.obj;
			if (-1 == ec.intValue()) {
				activity.statusText.setText("请再说一遍");
			} else {
				activity.statusText.setText("(" + ec + ")网络错误！");
			}
			activity.showToast("ON_RECOGNIZER_ERROR flag =" + ec);
			activity.updateRecordButtons(false);
			break;
		case 16:
			activity.statusText.setText("正在录音");
			break;
		default:
			break;
		}
	}
}
