/*
 * Exercises the recognizer views directly in a Robolectric Activity, with no recording or server.
 * The tests call the views' state methods (onRecordEnd, onWaitBegin, onRecognizerError and the
 * like) and check texts, enabled flags, visibility and the frame shown. Child views are reached by
 * type and position through find, so any change in a layout's view order changes which widget each
 * index means. Clicks gathers every listener callback into one list, and that list is compared
 * with the expected order of record, cancel and list clicks. Several tests build a view only to
 * reset the frame arrays that later views start from.
 */
package com.cyvomex.recognizerDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

/** RecognizerView, AnimationView, UnisayRecognizerView and its copy, and UnisayRecognizerViewXML. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

	Activity activity;
	final List<String> clicks = new ArrayList<>();

	/** The n-th view of the given type under root, depth first. */
	static <T extends View> T find(View root, Class<T> type, int n) {
		// The root itself counts when it matches, and n starts at 0; asking for more views than
		// exist throws IndexOutOfBoundsException from the list.
		List<View> found = new ArrayList<>();
		collect(root, type, found);
		return type.cast(found.get(n));
	}

	static void collect(View view, Class<?> type, List<View> found) {
		if (type.isInstance(view)) {
			found.add(view);
		}
		// Only a ViewGroup has children, and the instanceof test in the condition ends the loop at
		// once for a plain view. Children are visited in index order, so the list comes out in
		// pre-order.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), type, found);
		}
	}

	@Before
	public void open() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** A loud voice shows another wave frame than silence. */
	static void assertWaveFollowsTheVoice(IntConsumer voice, ImageView wave) {
		voice.accept(0);
		// Idling the main looper runs whatever the view posted, so the background read next is the
		// one the voice value chose.
		shadowOf(Looper.getMainLooper()).idle();
		Drawable quiet = wave.getBackground();
		voice.accept(100);
		shadowOf(Looper.getMainLooper()).idle();
		// Only identity is compared: any different Drawable object passes, and which frame it is
		// goes unchecked.
		assertNotSame(quiet, wave.getBackground());
	}

	@Test
	public void recognizerViewStatesChangeTextsAndButtons() {
		RecognizerView view = new RecognizerView(activity);
		TextView title = find(view, TextView.class, 0);
		Button record = find(view, Button.class, 0);

		// onRecordEnd turns the record button into a disabled waiting button.
		view.onRecordEnd();
		assertEquals("获取内容", title.getText().toString());
		assertEquals("等待中...", record.getText().toString());
		assertFalse(record.isEnabled());
		// Code -1 asks the user to speak again and re-enables the button. Other codes put the code
		// in brackets before the network error text, so 3 gives "(3)网络错误！".
		view.onRecognizerError(-1);
		assertEquals("请再说一遍", title.getText().toString());
		assertEquals("重新说", record.getText().toString());
		assertTrue(record.isEnabled());
		view.onRecognizerError(3);
		assertEquals("(3)网络错误！", title.getText().toString());
		view.onWaitBegin();
		assertFalse(record.isEnabled());
		view.onWaitEnd();
		assertTrue(record.isEnabled());
		view.onRecordBegin();
		assertEquals("正在录音", title.getText().toString());
		assertEquals("结束录音", record.getText().toString());
		view.setListView(new String[] { "a", "b" });
		// setListView makes the list visible, and resetView sets it back to GONE.
		assertEquals(View.VISIBLE, find(view, android.widget.ListView.class, 0).getVisibility());
		view.resetView();
		assertEquals(View.GONE, find(view, android.widget.ListView.class, 0).getVisibility());
	}

	@Test
	public void voiceValueFromTheRecordingThreadPicksABoundedFrame() throws Exception {
		RecognizerView view = new RecognizerView(activity);
		activity.setContentView(view);
		AnimationView animation = find(view, AnimationView.class, 0);
		// The one-element array lets the lambda hand out its exception, and join makes that write
		// visible before the check.
		Throwable[] failure = { null };
		Thread recording = new Thread(() -> {
			try {
				// This runs off the main thread, as it would from the recording thread;
				// AnimationView's showBitmapIndex posts the redraw, so the call must not throw.
				view.onVoiceValue(100);
			} catch (Throwable t) {
				failure[0] = t;
			}
		});
		recording.start();
		recording.join();
		assertNull(failure[0]);
		Bitmap loudest = animation.getBitmap();

		// 1000 is louder than 100, yet the same frame shows, so the index stays within the frames.
		view.onVoiceValue(1000);
		assertSame(loudest, animation.getBitmap());
		// Silence picks a different frame from the loudest one.
		view.onVoiceValue(0);
		assertNotSame(loudest, animation.getBitmap());
	}

	@Test
	public void animationViewLoopsOrHoldsItsFrames() {
		AnimationView view = new AnimationView(activity);
		Bitmap[] frames = new Bitmap[3];
		for (int i = 0; i < frames.length; i++) {
			frames[i] = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		}
		view.setBitmap(frames, true, 100);
		assertSame(frames[0], view.getBitmap());
		// Loop mode with 100 ms steps: after 100 ms the index is 1, and after 300 ms it is 3 % 3 =
		// 0, back at the first frame.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertSame(frames[1], view.getBitmap());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertSame(frames[0], view.getBitmap());

		// Without loop nothing is posted, so frame 0 still shows 500 ms later.
		view.setBitmap(frames, false, 100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertSame(frames[0], view.getBitmap());
		view.showBitmapIndex(2);
		assertSame(frames[2], view.getBitmap());
		// Index 3 is past the three frames, so getBitmap returns null instead of throwing.
		view.showBitmapIndex(3);
		assertNull(view.getBitmap());
		view.setBitmap(null, false, 100);
		assertNull(view.getBitmap());
	}

	/** Takes the clicks of all three views, whose listeners declare the same callbacks. */
	class Clicks implements UnisayRecognizerView.OnUnisayRecognizerViewListener,
			CopyOfUnisayRecognizerView.OnUnisayRecognizerViewListener,
			UnisayRecognizerViewXML.OnUnisayRecognizerViewXMLListener {
		public void onRecognizerViewCancel() {
			clicks.add("cancel");
		}

		public void onRecognizerViewRecord() {
			clicks.add("record");
		}

		public void onRecognizerViewListClick(String result) {
			clicks.add(result);
		}
	}

	@Test
	public void unisayViewReportsClicksAndTheBackKey() {
		UnisayRecognizerView view = new UnisayRecognizerView(activity);
		view.setOnRecognizerViewListener(new Clicks());
		ImageButton mic = find(view, ImageButton.class, 0);

		// Button 0 reports record and button 1 reports cancel; the mic also reports record, except
		// while waiting.
		find(view, Button.class, 0).performClick();
		find(view, Button.class, 1).performClick();
		mic.performClick();
		view.onWaitBegin();
		mic.performClick(); // ignored while waiting
		view.onWaitEnd();
		mic.performClick();
		view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Trace: record, cancel, record from the mic, the ignored click, record after onWaitEnd,
		// then cancel from the back key.
		assertEquals(List.of("record", "cancel", "record", "record", "cancel"), clicks);

		view.onRecordEnd();
		assertEquals("获取内容", find(view, TextView.class, 0).getText().toString());
		// The positive code 5 shows as "(5)網络错误！" in the title.
		view.onRecognizerError(5);
		assertEquals("(5)网络错误！", find(view, TextView.class, 0).getText().toString());
	}

	@Test
	public void unisayViewWithResourceFramesShowsThem() {
		int[] frames = { android.R.drawable.btn_star_big_off, android.R.drawable.btn_star_big_on };
		// Resource ids for the two wave sequences and the waiting image take the place of the
		// asset frames.
		UnisayRecognizerView view = new UnisayRecognizerView(activity, frames, frames,
				new int[] { android.R.drawable.ic_popup_sync });
		// ImageView 3 is the wave that the voice value drives.
		assertWaveFollowsTheVoice(view::onVoiceValue, find(view, ImageView.class, 3));
		new UnisayRecognizerView(activity, null, null, null); // back to the asset frames for later views
	}

	/**
	 * Resource frames count only when all three arrays hold ids, and a view built with the context
	 * alone goes on with the frames of the last one that gave them.
	 */
	@Test
	public void bothUnisayViewsTakeResourceFramesWhole() {
		int[] frames = { android.R.drawable.btn_star_big_off, android.R.drawable.btn_star_big_on };
		int[] waiting = { android.R.drawable.ic_popup_sync };
		// An empty second array makes all three id arrays count for nothing, so onWaitBegin leaves
		// ImageView 1 GONE, as it does with the asset frames.
		UnisayRecognizerView unisay = new UnisayRecognizerView(activity, frames, new int[0], waiting);
		unisay.onWaitBegin();
		assertEquals(View.GONE, find(unisay, ImageView.class, 1).getVisibility()); // asset frames
		// In the copy, a null array has the same effect.
		CopyOfUnisayRecognizerView copy = new CopyOfUnisayRecognizerView(activity, frames, null, waiting);
		copy.onWaitBegin();
		assertEquals(View.GONE, find(copy, ImageView.class, 1).getVisibility());

		// This view is built only for its side effect: it stores the three arrays, and the
		// context-only view made next takes them over.
		new UnisayRecognizerView(activity, frames, frames, waiting);
		unisay = new UnisayRecognizerView(activity);
		assertWaveFollowsTheVoice(unisay::onVoiceValue, find(unisay, ImageView.class, 3));
		new CopyOfUnisayRecognizerView(activity, frames, frames, waiting);
		copy = new CopyOfUnisayRecognizerView(activity);
		assertWaveFollowsTheVoice(copy::onVoiceValue, find(copy, ImageView.class, 3));
		new UnisayRecognizerView(activity, null, null, null); // back to the asset frames for later views
		new CopyOfUnisayRecognizerView(activity, null, null, null);
	}

	@Test
	public void copyOfUnisayViewReportsClicksAndTheBackKey() {
		CopyOfUnisayRecognizerView view = new CopyOfUnisayRecognizerView(activity);
		view.setOnRecognizerViewListener(new Clicks());
		find(view, Button.class, 0).performClick();
		find(view, Button.class, 1).performClick();
		// Button 0 records, while button 1 and the back key both cancel.
		view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(List.of("record", "cancel", "cancel"), clicks);

		view.onWaitBegin();
		// onWaitBegin disables the record button, as it does in RecognizerView.
		assertFalse(find(view, Button.class, 0).isEnabled());
		view.onRecognizerError(-1);
		assertEquals("请再说一遍", find(view, TextView.class, 0).getText().toString());
	}

	@Test
	public void xmlViewShowsItsLayoutWithEitherConstructor() {
		// The id array names the layout's wave, waiting, record and title views for the view to
		// use.
		UnisayRecognizerViewXML byIds = new UnisayRecognizerViewXML(activity, R.layout.recognizer_view,
				new int[] { R.id.iv_left_wave, R.id.iv_right_wave, R.id.iv_waiting, R.id.ib_record,
						R.id.iv_left_wave_anim, R.id.iv_right_wave_anim, R.id.tv_recog_title });
		UnisayRecognizerViewXML byFrames = new UnisayRecognizerViewXML(activity, R.layout.recognizer_view,
				null, null, null);

		// Both constructors wrap the inflated layout as a single child and start with the
		// recording title.
		for (UnisayRecognizerViewXML view : List.of(byIds, byFrames)) {
			assertEquals(1, view.getChildCount());
			assertEquals("正在录音", ((TextView) view.findViewById(R.id.tv_recog_title)).getText().toString());
		}
	}

	@Test
	public void xmlViewMicWaitsOutTheResultAndWavesFollowTheVoice() {
		UnisayRecognizerViewXML view = new UnisayRecognizerViewXML(activity, R.layout.recognizer_view,
				null, null, null);
		view.setOnRecognizerViewListener(new Clicks());
		View mic = view.findViewById(R.id.ib_record);

		mic.performClick();
		// While a result is awaited the mic does nothing; the error ends the wait, so the next
		// click counts again.
		view.onWaitBegin();
		mic.performClick(); // ignored while the result is awaited
		view.onRecognizerError(-1);
		mic.performClick();
		assertEquals(List.of("record", "record"), clicks);

		// The layout's left animated wave is the one the voice value changes.
		assertWaveFollowsTheVoice(view::onVoiceValue, view.findViewById(R.id.iv_left_wave_anim));
	}
}
