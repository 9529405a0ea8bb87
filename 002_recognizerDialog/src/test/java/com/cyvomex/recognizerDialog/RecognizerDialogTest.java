/*
 * Drives a RecognizerDialog inside a Robolectric Activity. Each test queues input with feed, opens
 * the popup through show, waits for the listener or the title to change, and then checks the
 * events list and whether the popup is still showing. The listener turns each result into its code
 * followed by the list's toString, and each end into "end", so a whole session reads as one
 * ordered list of strings. The assertions come after waitFor because the outcome is only reported
 * some time after show returns.
 */
package com.cyvomex.recognizerDialog;

import static com.cyvomex.recognizerDialog.ViewsTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static test.testapi.TestAudio.feed;
import static test.testapi.TestAudio.waitFor;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvomex.recognizer.OnEngineListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.ArrayList;
import java.util.List;

/** RecognizerDialog in an app's Activity, against the speech server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RecognizerDialogTest {

	/**
	 * Ordered record of the listener calls: a result with code 0 and list [a, b] is stored as "0
	 * [a, b]".
	 */
	final List<String> events = new ArrayList<>();
	RecognizerDialog dialog;
	PopupWindow window;

	@Before
	public void open() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// onEngineStart records nothing, so events only ever hold results and ends.
		dialog = new RecognizerDialog(activity, "", new OnEngineListener() {
			public void onEngineResult(List result, int code, String id) {
				events.add(code + " " + result);
			}

			public void onEngineStart() {
			}

			public void onEngineEnd() {
				events.add("end");
			}
		});
		dialog.setToCH2ENEngine();
	}

	@After
	public void clearSource() {
		// Resets the source that Robolectric's AudioRecord shadow reads from, so input queued for
		// one test does not carry into the next.
		ShadowAudioRecord.clearSource();
	}

	void show(int loudFrames, int pauseMs) {
		feed(loudFrames, pauseMs);
		dialog.show();
		// The dialog's popup is taken as the newest PopupWindow Robolectric has seen, which is why
		// the lookup comes right after show.
		window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(window.isShowing());
	}

	@Test
	public void resultReachesTheListenerAndClosesThePopup() throws Exception {
		show(60, 0);
		waitFor(() -> events.contains("end"));

		// The first event has code 0 and a two-element list: the recognized line and then its
		// translation, which List.toString joins with ", ".
		assertTrue(events.get(0), events.get(0).matches("0 \\[语音.*, English: 语音.*\\]"));
		assertFalse(window.isShowing());
	}

	@Test
	public void listModeReportsTheChosenLineWithItsCode() throws Exception {
		dialog.setListViewShow(true);
		show(60, 0);
		waitFor(() -> events.contains("end"));
		ListView list = find(window.getContentView(), ListView.class, 0);

		assertEquals(2, list.getAdapter().getCount());
		// In list mode the session ends without a result, and nothing else is reported until a
		// line is picked.
		assertEquals(List.of("end"), events);
		String second = (String) list.getAdapter().getItem(1);
		// Clicking position 1 reports that line alone, with code 0, after the earlier "end".
		list.performItemClick(null, 1, 1);
		assertEquals(List.of("end", "0 [" + second + "]"), events);
		assertFalse(window.isShowing());
	}

	@Test
	public void otherCodesShowInTheView() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the dialog shows the code in brackets in the title instead of
		// calling the listener, and the popup stays open.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		show(60, 0);
		TextView title = find(window.getContentView(), TextView.class, 0);
		waitFor(() -> title.getText().toString().startsWith("("));

		assertEquals("(-3)网络错误！", title.getText().toString());
		assertTrue(events.isEmpty());
		assertTrue(window.isShowing());
	}

	@Test
	public void cancelButtonAndBackKeyEndAndClose() throws Exception {
		// A long input keeps recording going while cancel is pressed, and cancel reports "end" at
		// once, with no result before it.
		show(1000, 20);
		find(window.getContentView(), Button.class, 1).performClick(); // 取消
		assertEquals(List.of("end"), events);
		assertFalse(window.isShowing());
		TextView title = find(window.getContentView(), TextView.class, 0);
		// Waiting here orders the second show after the view has left the recording state.
		waitFor(() -> title.getText().toString().equals("获取内容")); // the recording has ended

		show(1000, 20);
		// The back key sent to the text field also ends the session, which adds a second "end" and
		// closes the popup.
		find(window.getContentView(), EditText.class, 0)
				.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(List.of("end", "end"), events);
		assertFalse(window.isShowing());
	}

	@Test
	public void settingsReachRecognizerAndView() throws Exception {
		dialog.setToEnglishEngine();
		dialog.setMtype("char");
		show(60, 0);
		waitFor(() -> events.contains("end"));

		// The third TextView shows the language chosen by setToEnglishEngine.
		assertEquals("英语", find(window.getContentView(), TextView.class, 2).getText().toString());
		// m=char gives tab-separated candidates on the first line
		assertTrue(events.get(0), events.get(0).matches("0 \\[speech .*\t.*\t.*\\]"));
		// The bytes come in whole 70-byte Speex frames, as the server side decodes them; for
		// example, 60 frames give 4200 bytes.
		byte[] spx = (byte[]) dialog.getObject();
		assertTrue(spx.length > 0 && spx.length % 70 == 0);
	}
}
