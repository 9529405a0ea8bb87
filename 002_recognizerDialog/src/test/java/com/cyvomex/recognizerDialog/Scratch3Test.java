package com.cyvomex.recognizerDialog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Scratch3Test {
	@Test
	public void views() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RecognizerView rv = new RecognizerView(activity);
		rv.onRecordBegin(); rv.onVoiceValue(50); rv.onRecordEnd(); rv.onWaitBegin(); rv.onWaitEnd(); rv.onRecorderError(1); rv.onRecognizerError(-1); rv.setListView(new String[]{"a","b"}); rv.resetView();
		UnisayRecognizerView uv = new UnisayRecognizerView(activity);
		uv.onRecordBegin(); uv.onVoiceValue(50); uv.onRecordEnd(); uv.onWaitBegin(); uv.onWaitEnd(); uv.onRecorderError(1); uv.onRecognizerError(-1); uv.setListView(new String[]{"a"}); uv.resetView();
		shadowOf(Looper.getMainLooper()).idle();
		UnisayRecognizerView uv2 = new UnisayRecognizerView(activity, new int[]{android.R.drawable.btn_default, android.R.drawable.btn_star}, new int[]{android.R.drawable.btn_default, android.R.drawable.btn_star}, new int[]{android.R.drawable.btn_default});
		uv2.onVoiceValue(50); uv2.onRecordEnd(); shadowOf(Looper.getMainLooper()).idle();
		CopyOfUnisayRecognizerView cv = new CopyOfUnisayRecognizerView(activity);
		cv.onRecordBegin(); cv.onVoiceValue(50); cv.onRecordEnd(); cv.onWaitBegin(); cv.onWaitEnd(); cv.onRecorderError(1); cv.onRecognizerError(-1); cv.resetView();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("M1");
		UnisayRecognizerViewXML xv = new UnisayRecognizerViewXML(activity, R.layout.recognizer_view, null, null, null);
		System.out.println("xml children " + xv.getChildCount());
		System.out.println("M2");xv.onVoiceValue(50); xv.onRecordEnd(); xv.onWaitBegin(); xv.onWaitEnd(); shadowOf(Looper.getMainLooper()).idle();
		UnisayRecognizerViewXML xv2 = new UnisayRecognizerViewXML(activity, R.layout.recognizer_view, new int[]{R.id.iv_left_wave, R.id.iv_right_wave, R.id.iv_waiting, R.id.ib_record, R.id.iv_left_wave_anim, R.id.iv_right_wave_anim, R.id.tv_recog_title});
		System.out.println("xml2 children " + xv2.getChildCount());
		System.out.println("ok");
	}
}
