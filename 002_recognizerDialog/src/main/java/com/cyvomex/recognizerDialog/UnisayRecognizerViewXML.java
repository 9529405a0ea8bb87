/*
 * Builds a voice-recognition panel as a RelativeLayout. It inflates a caller-given layout, looks
 * up its wave images, waiting image, mic button and title, and loads wave frames from assets.
 * Callers drive it through the public callbacks (record begin and end, wait begin and end, errors,
 * reset), which change the title, show or hide looping animations and update the recording state.
 * onVoiceValue turns a volume level into a frame index, which a static Handler applies to the side
 * wave images. Much of the state is static, so it is shared by every instance, and the last
 * constructed one owns the views the Handler paints.
 */
package com.cyvomex.recognizerDialog;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

public class UnisayRecognizerViewXML extends RelativeLayout implements View.OnClickListener {

	/** UI监听接口  */
	public interface OnUnisayRecognizerViewXMLListener { /** 视图消失监听 */

		/**
		 * Raised by onKeyDown when the back key is pressed.
		 */
		void onRecognizerViewCancel();

		/**
		 * Raised by onClick when the mic button is tapped and no recognition wait is in progress.
		 */
		void onRecognizerViewRecord();

		void onRecognizerViewListClick(String string);
	};

	private ImageView image_View;
	private ImageView image_View1;
	private ImageView imageviewAnim;
	private ImageButton imageViewMic;
	/**
	 * Static, so each constructor overwrites it; the static Handler paints whichever view the most
	 * recent instance set here.
	 */
	private static ImageView imageView_left;
	private static ImageView imageView_Right;

	/** 录音状态显示 */
	private TextView mTextTitle = null;

	/** 负责集中管理所有UI事件 */
	private OnUnisayRecognizerViewXMLListener mRecognizerViewListener = null;

	/** 是否等待 */
	private boolean mIsWaitting = false;
	/**
	 * Asset frames used when isDrawableExist is false; filled by initImages with one drawable per
	 * frame, or null where an asset failed to load.
	 */
	private static BitmapDrawable[] anim_left = null;
	private static BitmapDrawable[] anim_right = null;
	private static BitmapDrawable imageviewwaitting = null;
	/**
	 * Resource-id frames used when isDrawableExist is true, copied from the constructor arrays by
	 * setDrawableRes.
	 */
	private static int[] mic_anim_left = null;
	private static int[] mic_anim_right = null;
	private static int[] waitting_anim = null;
	/**
	 * Selects the frame source in the Handler and onVoiceValue, and the animated views in
	 * startAnim and stopAnim.
	 */
	private static boolean isDrawableExist = false;

	/**
	 * Holds the last status constant set by a state callback.
	 */
	private int isMicRecord = 0;
	/**
	 * True only after onWaitBegin until the next state callback; while true, mic clicks are
	 * ignored.
	 */
	private boolean isMicRecordFlag = false;

	private static final int TO_START_STATUS = 0;
	private static final int RECORD_START_STATUS = 1;
	private static final int RECORD_END_STATUS = 2;
	private static final int RECORD_ERROR = 3;
	private static final int START_WAITTING_STATUS = 4;
	private static final int START_WAITTING_END_STATUS = 5;
	private static final int END_STATUS_ERROR = 7;
	private Context context;
	private LayoutInflater layoutInflater = null;
	private View v;

	/**
	 * Frame count for asset mode, fixed at 5 by initImages.
	 */
	private int mRecordAnimationCount = 0;
	/**
	 * Frame count for resource mode: the shorter of the two side arrays, so an index below it is
	 * valid in both.
	 */
	private static int mRecordAnimationCount1 = 0;

	private Animation anim;
	private Animation anim1;
	private Animation my_waitting_anim;
	private boolean isAnimation = false;

	/**
	 * A Handler built with no Looper binds to the thread that initializes the class. View changes
	 * for volume levels happen here instead of in onVoiceValue.
	 */
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case TO_START_STATUS :

					// The boxed frame index that onVoiceValue passes to Message.obtain; it is
					// already clamped to the frame count.
					int amplitude = (Integer) msg.obj;
					if (isDrawableExist) {
						imageView_left.setBackgroundResource(mic_anim_left[amplitude]);

						imageView_Right.setBackgroundResource(mic_anim_right[amplitude]);
					} else {
						imageView_left.setBackgroundDrawable(anim_left[amplitude]);

						imageView_Right.setBackgroundDrawable(anim_right[amplitude]);
					}
					break;
			}
		}
	};

	/**
	 * Fixed Chinese labels for the title text and buttons.
	 */
	private class R_String {

		public static final String btn_record_cancel = "取消";
		public static final String btn_record_stop = "结束录音";
		public static final String btn_record_ing = "等待中...";
		public static final String btn_record_say = "重新说";

		public static final String lbl_record_say = "正在录音";
		public static final String lbl_record_wait = "获取内容";
		public static final String lbl_net_error = "网络错误！";
		public static final String lbl_speak_nothing = "请再说一遍";
	}

	/**
	 * Uses fixed R.id lookups and the caller's frame-id arrays, so resource mode is on only if all
	 * three arrays are non-empty.
	 */
	public UnisayRecognizerViewXML(Context context, int layout_id, int[] mic_anim_left,
			int[] mic_anim_right, int[] waiting_anim) {

		super(context);

		layoutInflater = LayoutInflater.from(context);
		v = layoutInflater.inflate(layout_id, null);
		// 这些是已经被使用的控件， 为了避免重复读取， 直接在这里赋值。
		image_View = (ImageView) v.findViewById(R.id.iv_left_wave);
		image_View1 = (ImageView) v.findViewById(R.id.iv_right_wave);
		imageviewAnim = (ImageView) v.findViewById(R.id.iv_waiting);
		imageViewMic = (ImageButton) v.findViewById(R.id.ib_record);
		imageView_left = (ImageView) v.findViewById(R.id.iv_left_wave_anim);
		imageView_Right = (ImageView) v.findViewById(R.id.iv_right_wave_anim);
		mTextTitle = (TextView) v.findViewById(R.id.tv_recog_title);
		this.context = context;
		addView(v);
		// setDrawableRes must run before init, because init calls stopAnim, which reads
		// isDrawableExist.
		setDrawableRes(mic_anim_left, mic_anim_right, waiting_anim);
		init(context);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public UnisayRecognizerViewXML(Context context, int layout_id, int[] resource_id) {

		super(context);

		layoutInflater = LayoutInflater.from(context);
		v = layoutInflater.inflate(layout_id, null);
		// 这些是已经被使用的控件， 为了避免重复读取， 直接在这里赋值。
		image_View = (ImageView) v.findViewById(resource_id[0]);
		image_View1 = (ImageView) v.findViewById(resource_id[1]);
		imageviewAnim = (ImageView) v.findViewById(resource_id[2]);
		imageViewMic = (ImageButton) v.findViewById(resource_id[3]);
		imageView_left = (ImageView) v.findViewById(resource_id[4]);
		imageView_Right = (ImageView) v.findViewById(resource_id[5]);
		mTextTitle = (TextView) v.findViewById(resource_id[6]);
		if (imageviewAnim == null) {

			Log.e("haitian", "imageviewAnim is null");
		}
		this.context = context;
		addView(v);
		setDrawableRes(null, null, null);
		init(context);
	}

	/**
	 * 设置UI监听
	 * 
	 * @param _listener 监听接口实例
	 */
	public void setOnRecognizerViewListener(OnUnisayRecognizerViewXMLListener _listener) {

		mRecognizerViewListener = _listener;
	}

	// ///////////////////////////////////////////////////////////////////////////
	// ///////////////UI初始化////////////////////////
	// ///////////////////////////////////////////////////////////////////////////
	/**
	 * 打开asset文件的输入流
	 */
	private InputStream getInputStream(AssetManager am, String imageName) {

		try {
			// Returns null when the asset cannot be opened; callers treat null as a missing image.
			return am.open(imageName);
		} catch (IOException e) {

			e.printStackTrace();
		}
		return null;
	}

	private BitmapDrawable getBitmapDrawable(AssetManager am, String imageName) {

		Bitmap bmp = getBitmap(am, imageName);
		if (bmp != null)
			return new BitmapDrawable(bmp);
		return null;
	}

	private Bitmap getBitmap(AssetManager am, String imageName) {

		InputStream is = getInputStream(am, imageName);
		if (is != null) {
			// The stream is closed after decoding whether or not decoding produced a bitmap.
			Bitmap bmp = BitmapFactory.decodeStream(is);
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bmp;
		}
		return null;
	}

	/**
	 * 初始化UI
	 * 
	 * @param context
	 */
	private void init(Context context) {

		// 读取所欲得asset资源
		AssetManager am = context.getAssets();

		// 初始化常用图片UI
		initImages(am);
		// float startX, float endX,float startY, float endY
		anim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.05f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.2f, TranslateAnimation.RELATIVE_TO_PARENT,
				0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
		// The view slides right from 5% to 20% of the parent width in 1500 ms, then reverses,
		// repeating forever.
		anim.setDuration(1500);
		anim.setRepeatMode(Animation.REVERSE);
		anim.setRepeatCount(Animation.INFINITE);
		LinearInterpolator lir = new LinearInterpolator();
		anim.setInterpolator(lir);

		// Mirror of anim: slides left from -5% to -20% with the same timing, so the two side
		// images move apart and back together.
		anim1 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, -0.05f,
				TranslateAnimation.RELATIVE_TO_PARENT, -0.2f, TranslateAnimation.RELATIVE_TO_PARENT,
				0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
		anim1.setDuration(1500);
		anim1.setRepeatMode(Animation.REVERSE);
		anim1.setRepeatCount(Animation.INFINITE);
		anim1.setInterpolator(lir);

		// 3600 degrees over 15000 ms is ten turns, or one turn per 1.5 s, about the view's centre.
		my_waitting_anim = new RotateAnimation(0, 3600, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		my_waitting_anim.setDuration(15000);
		my_waitting_anim.setFillAfter(true);
		my_waitting_anim.setRepeatCount(Animation.INFINITE);
		lir = new LinearInterpolator();
		my_waitting_anim.setInterpolator(lir);

		initCtrlsState();
		// Calls stopAnim, so the panel starts with every animation hidden.
		initCtrlsImage();
		initCtrlsText();
		initCtrlsEvent();
	}

	/**
	 * 设置常规控件的基本状态
	 */
	private void initCtrlsState() {

		// 设置整体对话框
		LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);

		setLayoutParams(layoutParams);

		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.height = LayoutParams.WRAP_CONTENT;
		layoutParams.width = LayoutParams.FILL_PARENT;
		v.setLayoutParams(layoutParams);
	}

	/**
	 * 初始化常规控件的基本文本
	 */
	private void initCtrlsText() {

		mTextTitle.setText(R_String.lbl_record_say);
		mTextTitle.setTextSize(14);
		mTextTitle.setTextColor(Color.BLACK);
		mTextTitle.setGravity(Gravity.CENTER);
	}

	/**
	 * 设置UI图片
	 */
	private void initCtrlsImage() {

		stopAnim();
	}

	/**
	 * 读取所欲得asset资源
	 */
	private void initImages(AssetManager am) {

		// Frame files are named by index 0 to 4, so five left and five right assets are expected.
		mRecordAnimationCount = 5;
		imageviewwaitting = getBitmapDrawable(am, "png/mic_waiting.png");
		anim_left = new BitmapDrawable[mRecordAnimationCount];
		for (int ii = 0; ii < mRecordAnimationCount; ii++) {
			anim_left[ii] = getBitmapDrawable(am, "png/main_wave_left_" + ii + ".png");
		}
		anim_right = new BitmapDrawable[mRecordAnimationCount];
		for (int ii = 0; ii < mRecordAnimationCount; ii++) {
			anim_right[ii] = getBitmapDrawable(am, "png/main_wave_right_" + ii + ".png");
		}
	}

	/**
	 * 初始化UI资源文件
	 */
	private void setDrawableRes(int[] mic_anim_left, int[] mic_anim_right, int[] waiting_anim) {

		// Any null array means asset mode. Each later check also returns early, leaving the flag
		// false when an array is empty.
		if (null == mic_anim_left || null == mic_anim_right || null == waiting_anim) {
			isDrawableExist = false;
			return;
		}
		// isDrawableExist ends true only when all three arrays hold ids. The frame count is the
		// shorter side array's length.
		int length;
		if (null != mic_anim_left && mic_anim_left.length > 0) {
			length = mic_anim_left.length;
			mRecordAnimationCount1 = length;
			this.mic_anim_left = new int[length];
			for (int i = 0; i < length; i++) {
				this.mic_anim_left[i] = mic_anim_left[i];
			}
			isDrawableExist = true;
		} else {
			isDrawableExist = false;
			return;
		}

		if (null != mic_anim_right && mic_anim_right.length > 0) {
			length = mic_anim_right.length;
			mRecordAnimationCount1 = Math.min(mRecordAnimationCount1, length);
			this.mic_anim_right = new int[length];
			for (int i = 0; i < length; i++) {
				this.mic_anim_right[i] = mic_anim_right[i];
			}
			isDrawableExist = true;
		} else {
			isDrawableExist = false;
			return;
		}

		if (null != waiting_anim && waiting_anim.length > 0) {
			length = waiting_anim.length;
			this.waitting_anim = new int[length];
			for (int i = 0; i < length; i++) {
				this.waitting_anim[i] = waiting_anim[i];
			}
			isDrawableExist = true;
		} else {
			isDrawableExist = false;
		}
	}

	// ///////////////////////////////////////////////////////////////////////////
	// ///////////////UI事件处理////////////////////////
	// ///////////////////////////////////////////////////////////////////////////
	/**
	 * 初始化事件
	 */
	private void initCtrlsEvent() {

		imageViewMic.setOnClickListener(this);
	}

	/**
	 * 获取按下的KEY
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		Log.e("haitian", "-------------onKeyDown--------");
		// Back is reported as cancel and consumed; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mRecognizerViewListener.onRecognizerViewCancel();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		super.onLayout(changed, l, t, r, b);
	}

	/**
	 * 处理按钮点击事件
	 */
	@Override
	public void onClick(View view) {

		// With no listener set, clicks do nothing.
		if (null == mRecognizerViewListener)
			return;
		if (view == imageViewMic) {

			if (isMicRecordFlag)
				return;
			// Hides the animation before asking the listener to record, so the panel returns to
			// its idle look.
			stopAnim();
			mRecognizerViewListener.onRecognizerViewRecord();

		}
	}

	private void stopAnim() {

		// Resource mode animates the two sliding side images; asset mode animates the single
		// rotating waiting image. isAnimation ensures clearAnimation runs only after startAnim.
		if (isDrawableExist) {

			if (isAnimation) {
				image_View.clearAnimation();
				image_View1.clearAnimation();
			}
			image_View.setVisibility(View.GONE);
			image_View1.setVisibility(View.GONE);
		} else {
			if (isAnimation) {
				imageviewAnim.clearAnimation();
			}
			imageviewAnim.setVisibility(View.GONE);
		}
		isAnimation = false;
	}

	private void startAnim() {

		if (isDrawableExist) {
			image_View.setVisibility(View.VISIBLE);
			image_View.startAnimation(anim);

			image_View1.setVisibility(View.VISIBLE);
			image_View1.startAnimation(anim1);
		} else {
			imageviewAnim.setVisibility(View.VISIBLE);
			imageviewAnim.startAnimation(my_waitting_anim);
		}
		isAnimation = true;
	}

	// ///////////////////////////////////////////////////////////////////////////
	// ///////////////提供外部调用接口////////////////////////
	// ///////////////////////////////////////////////////////////////////////////
	/**
	 * 实现动画
	 */
	public void onVoiceValue(int amplitude) {

		// Zero or negative levels give frame 0. Levels below 10 are scaled by 5 and levels from 10
		// to 19 by 4, then scaled to the frame count and clamped to the last frame.
		int img_id = 0;
		if (!isDrawableExist) {
			if (amplitude > 0) {
				if (amplitude < 10) {
					amplitude = amplitude * 5;
				} else if (amplitude < 20) {
					amplitude = amplitude * 4;
				}
				// With 5 frames, level 7 becomes 35, and 35*5/100 is frame 1; level 15 becomes 60,
				// giving frame 3; level 200 gives 10, clamped to 4.
				img_id = amplitude * mRecordAnimationCount / 100;
				if (img_id >= mRecordAnimationCount)
					img_id = mRecordAnimationCount - 1;
			}
		} else {
			if (amplitude > 0) {
				if (amplitude < 10) {
					amplitude = amplitude * 5;
				} else if (amplitude < 20) {
					amplitude = amplitude * 4;
				}
				img_id = amplitude * mRecordAnimationCount1 / 100;
				if (img_id >= mRecordAnimationCount1)
					img_id = mRecordAnimationCount1 - 1;
			}
		}
		// The view update is posted to the Handler, not made directly.
		handler.sendMessage(Message.obtain(handler, TO_START_STATUS, img_id));
		mIsWaitting = false;
	}

	/**
	 * 录音结束后
	 */
	public void onRecordEnd() {

		// Switches the title to the fetching label and starts the waiting animation while the
		// result is awaited.
		mTextTitle.setText(R_String.lbl_record_wait);
		startAnim();
		mIsWaitting = true;
		isMicRecord = RECORD_END_STATUS;
		isMicRecordFlag = false;
	}

	/**
	 * 录音开始时
	 */
	public void onRecordBegin() {

		mTextTitle.setText(R_String.lbl_record_say);
		stopAnim();
		mIsWaitting = false;
		isMicRecord = RECORD_START_STATUS;
		isMicRecordFlag = false;
	}

	/**
	 * 录音出现错误
	 */
	public void onRecorderError(int errorID) {

		stopAnim();
		isMicRecord = RECORD_ERROR;
		isMicRecordFlag = false;
	}

	/**
	 * 识别开始后
	 */
	public void onWaitBegin() {

		mTextTitle.setText(R_String.lbl_record_wait);
		startAnim();
		mIsWaitting = true;
		isMicRecord = START_WAITTING_STATUS;
		// Locks the mic button until another state callback clears the flag.
		isMicRecordFlag = true;
	}

	/**
	 * 识别结束后
	 */
	public void onWaitEnd() {

		mIsWaitting = false;
		isMicRecord = START_WAITTING_END_STATUS;
		isMicRecordFlag = false;
	}

	/**
	 * 识别出现错误
	 */
	public void onRecognizerError(int error) {

		// -1 shows the say-again prompt; any other code is shown in parentheses before the
		// network-error label.
		if (-1 == error) {
			mTextTitle.setText(R_String.lbl_speak_nothing);
		} else {
			mTextTitle.setText("(" + error + ")" + R_String.lbl_net_error);
		}

		stopAnim();
		isMicRecord = END_STATUS_ERROR;
		isMicRecordFlag = false;
	}

	/**
	 * 重置
	 */
	public void resetView() {

		// Returns to the idle look: animation hidden and the recording label restored.
		initCtrlsImage();
		initCtrlsText();
		isMicRecord = TO_START_STATUS;
		isMicRecordFlag = false;
	}

	/**
	 * 设置语音识别引擎的识别状态
	 * 
	 * @param is 是否处于识别状态中  
	 */
	public void setRecognizeEngineFlag(boolean is) {

	}

	/**
	 * 设置列表内容
	 * 
	 * @param data 列表的显示内容
	 */
	public void setListView(String[] data) {

	}
}
