/*
 * Builds a voice-recording panel: a title, a central mic button, left and right volume-wave
 * images, stop and cancel buttons, and two waiting-animation images. Images come from png assets,
 * or from resource ids when the first constructor gets three non-empty id arrays; the static
 * isDrawableExist flag picks the path for layout, animation and frame updates. The host calls
 * onRecordBegin, feeds loudness to onVoiceValue, then onRecordEnd or onWaitBegin/onWaitEnd,
 * reports failures, and calls resetView to start over. Presses go out through the listener, and
 * the static frame arrays, flag, side images and handler are shared by all instances.
 */
package com.cyvomex.recognizerDialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

public class UnisayRecognizerView extends RelativeLayout implements View.OnClickListener {

	/**
	 * 定义接口对View的动作响应
	 * */
	public interface OnUnisayRecognizerViewListener {
		/**
		 * Fired by the cancel button and, when a listener is set, by the back key.
		 */
		public void onRecognizerViewCancel(); // 按下取消按钮

		/**
		 * Fired by the stop button at any time, and by the mic button unless a recognition wait is
		 * running.
		 */
		public void onRecognizerViewRecord(); // 按下结束录音按钮

		public void onRecognizerViewListClick(String result);

	}

	private Button mBtnCancel = null;// 构造右按钮对象指针
	private Button mBtnRecord = null;// 构造左按钮对象指针

	private ImageView image_View; // 显示动画
	private ImageView image_View1; // 显示动画
	
	private ImageButton imageViewMic; // 大的麦克风图标
	/**
	 * Static so the static handler can reach them; each new instance replaces them, so volume
	 * frames always land on the most recently built view.
	 */
	private static ImageView imageView_left;
	private static ImageView imageView_Right;
	private TextView mTextTitle = null; // 标题对象
	private RelativeLayout mLayoutCenter = null; // 中间容器对象
	
	private OnUnisayRecognizerViewListener mRecognizerViewListener = null;
	
	private boolean mIsWaitting = false;

	private BitmapDrawable bmp_right_botton_1 = null;
	private BitmapDrawable bmp_right_botton_2 = null;
	private BitmapDrawable bmp_left_botton_1 = null;
	private BitmapDrawable bmp_left_botton_2 = null;
	private BitmapDrawable anim_back_bround = null;
	
	/**
	 * Asset-path wave frames, filled in initImages only when isDrawableExist is false; an instance
	 * built later overwrites them for every instance.
	 */
	private static BitmapDrawable[] anim_left = null;
	private static BitmapDrawable[] anim_right = null;
	
	/**
	 * Resource-id copies made by setDrawableRes; only the first waitting_anim entry is ever shown.
	 */
	private static int[] mic_anim_left = null;
	private static int[] mic_anim_right = null;
	
	private static int[] waitting_anim = null;
	/**
	 * Chooses the resource-id path (true) or the asset path (false); set only by setDrawableRes
	 * and read throughout, including by the static handler.
	 */
	private static boolean isDrawableExist = false;
	private int isMicRecord = 0;// 0,开始状态,1正在录音,2录音结束,3录音错误
	/**
	 * True only between onWaitBegin and the next onWaitEnd, error, record begin/end or reset;
	 * while true, mic clicks are ignored.
	 */
	private boolean isMicRecordFlag = false;
	
	private static final int TO_START_STATUS = 0;
	private static final int RECORD_START_STATUS = 1;
	private static final int RECORD_END_STATUS = 2;
	private static final int RECORD_ERROR = 3;
	private static final int START_WAITTING_STATUS = 4;
	private static final int START_WAITTING_END_STATUS = 5;
	private static final int END_STATUS = 6;
	private static final int END_STATUS_ERROR = 7;
	
	private BitmapDrawable mic_back_bround = null;
	private BitmapDrawable mic_bg_pressed = null;
	/**
	 * Frame count for the asset path, fixed at 5 in initImages; mRecordAnimationCount1 is the
	 * resource-path count.
	 */
	private int mRecordAnimationCount = 0;
	private static int mRecordAnimationCount1 = 0;
	private Context context;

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
	
	private Animation anim;
	private Animation anim1;
	/**
	 * Replaced in init by the display's pixel size before any image is loaded.
	 */
	private int mWidth = 250;
	private int mHeight = 250;
	/**
	 * View ids that the RelativeLayout rules in initCtrlsState use as anchors; they must stay
	 * distinct within mLayoutCenter.
	 */
	private static final int LEFT_BTN_ID = 1;
	private static final int RIGHT_BTN_ID = 2;
	private static final int IMAGEVIEWMIC_ID = 3;
	private static final int MTEXTTITLE_ID = 4;
	private static final int IMAGEVIEW_LEFT_ID = 5;
	private static final int IMAGEVIEW_RIGHT_ID = 6;
	
	public UnisayRecognizerView(Context context, int[] _mic_anim_left,
			int[] _mic_anim_right, int[] _waitting_anim) {
		super(context);
		this.context = context;
		// Must run before init, because init, initImages and initCtrlsState all branch on the flag
		// this sets.
		setDrawableRes(_mic_anim_left,_mic_anim_right,_waitting_anim);
		init(context);
	}
	
	/**
	 * This constructor leaves isDrawableExist, the frame id arrays and their count as an earlier
	 * instance set them, so it can still pick the resource-id animation path.
	 */
	public UnisayRecognizerView(Context context) {
		super(context);
		this.context = context;
		init(context);
	}

	public void setOnRecognizerViewListener(
			OnUnisayRecognizerViewListener listener) {
		mRecognizerViewListener = listener;
	}

	/**
	 * Yields null instead of throwing when an asset cannot be opened, so a missing png becomes a
	 * null drawable further on.
	 */
	private InputStream getInputStream(AssetManager am, String name) {
		try {
			return am.open(name);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	@SuppressWarnings("deprecation")
	private BitmapDrawable getBitmapDrawable(AssetManager am, String name) {
		Bitmap bmp = getBitmap(am, name);
		if (bmp != null) {
			return new BitmapDrawable(bmp);
		}

		return null;
	}

	/**
	 * Closes the stream after decoding whether or not decoding produced a bitmap; a close failure
	 * is only logged and the bitmap still returned.
	 */
	private Bitmap getBitmap(AssetManager am, String name) {
		InputStream is = getInputStream(am, name);
		if (is != null) {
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
	 * The context must be an Activity, since the cast here throws otherwise; the window manager is
	 * needed for the screen size.
	 */
	private void init(Context context) {
		DisplayMetrics metric = new DisplayMetrics();
		Activity act = (Activity) context;
		act.getWindowManager().getDefaultDisplay().getMetrics(metric);
		mWidth = metric.widthPixels;
		mHeight = metric.heightPixels;
		
		AssetManager am = context.getAssets();
		// 准备图片资源
		initImages(am);

		// Asset path: one ring spinning 3600 degrees, ten turns, over 15 s, i.e. 240 degrees per
		// second, pivoting on its centre and repeating forever.
		if(isDrawableExist == false)
		{
			anim = new RotateAnimation(0,3600,Animation.RELATIVE_TO_SELF,
					0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
			anim.setDuration (15000);  
			anim.setFillAfter (true);
			anim.setRepeatCount (Animation.INFINITE);
			
			LinearInterpolator lir = new LinearInterpolator();  
			anim.setInterpolator (lir); 
		}
		else
		{
			// Resource path: two images slide horizontally between 5% and 20% of the parent's
			// width, anim to the right and anim1 mirrored to the left, reversing every 1.5 s;
			// anim1 exists only on this path.
			anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 
					0.05f,Animation.RELATIVE_TO_PARENT, 0.2f, Animation.RELATIVE_TO_PARENT, 
					0f, Animation.RELATIVE_TO_PARENT, 0f);
			anim.setDuration(1500);
			anim.setRepeatMode(Animation.REVERSE);
			anim.setRepeatCount(Animation.INFINITE);
			LinearInterpolator lir = new LinearInterpolator();  
			anim.setInterpolator (lir);
			
			anim1 = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 
					-0.05f,Animation.RELATIVE_TO_PARENT, -0.2f, Animation.RELATIVE_TO_PARENT, 
					0f, Animation.RELATIVE_TO_PARENT, 0f);
			anim1.setDuration(1500);
			anim1.setRepeatMode(Animation.REVERSE);
			anim1.setRepeatCount(Animation.INFINITE);
			anim1.setInterpolator (lir);
		}
		
		// 构造控件THIS对象，任何控件均由RelativeLayout控件来承载。
		mTextTitle = new TextView(context);// 初始化标题控件
		mBtnCancel = new Button(context);// 构造右按钮FOR取消
		mBtnRecord = new Button(context);// 构造左按钮FOR结束录音
		image_View = new ImageView(context);// 图片载体
		image_View1 = new ImageView(context);// 图片载体
		imageViewMic = new ImageButton(context);
		imageView_left = new ImageView(context);
		imageView_Right = new ImageView(context);
		mLayoutCenter = new RelativeLayout(context);// 中间容器

		// 加载控件树到控件容器
		addView(mLayoutCenter);
		mLayoutCenter.addView(mTextTitle);// 初始化标题控件
		mLayoutCenter.addView(mBtnRecord);// 加载左按钮
		mLayoutCenter.addView(mBtnCancel);// 加载右按钮
		mLayoutCenter.addView(image_View);
		mLayoutCenter.addView(image_View1);
		mLayoutCenter.addView(imageViewMic);
		mLayoutCenter.addView(imageView_left);
		mLayoutCenter.addView(imageView_Right);
		// The layout steps that follow depend on all views having been added to mLayoutCenter
		// first.
		mLayoutCenter.setBackgroundDrawable(getBitmapDrawable(am,
				"png/center.png"));

		// 初始化控件状态
		initCtrlsState();

		// 初始化界面
		initCtrlsImage();

		// 初始化界面字符
		initCtrlsText();

		// 初始化各个控件的事件
		initCtrlsEvent();
	}
	
	private void initCtrlsText() {
		// 初始化标题
		mTextTitle.setText(R_String.lbl_record_say);
		// Title and button text share the same 14 sp black style, restored by resetView after
		// states change the button colour.
		mTextTitle.setTextSize(14.0f);
		mTextTitle.setTextColor(Color.BLACK);
		mTextTitle.setGravity(Gravity.CENTER);

		// 初始化左右控件
		mBtnRecord.setTextSize(14.0f); // 左按钮
		mBtnCancel.setTextSize(14.0f); // 右按钮
		mBtnRecord.setTextColor(Color.BLACK);
		mBtnCancel.setTextColor(Color.BLACK);
		mBtnRecord.setText(R_String.btn_record_stop);
		mBtnCancel.setText(R_String.btn_record_cancel);
	}

	@SuppressWarnings("deprecation")
	private void initCtrlsImage() {
		// 设置默认的控件图片资源
		mBtnCancel.setBackgroundDrawable(bmp_right_botton_1);
		mBtnRecord.setBackgroundDrawable(bmp_left_botton_1);

		// Stops and hides the waiting animation, the second image only when it exists on the
		// resource path.
		image_View.clearAnimation();
		image_View.setVisibility(View.GONE);
		if(isDrawableExist)
		{
		image_View1.clearAnimation();
		image_View1.setVisibility(View.GONE);
		}
	}

	private void initCtrlsState() {
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// The panel and its centre container fill the width and wrap their content vertically.
		this.setLayoutParams(layoutParams);

		layoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.height = LayoutParams.WRAP_CONTENT;
		layoutParams.width = LayoutParams.FILL_PARENT;
		mLayoutCenter.setLayoutParams(layoutParams);

		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,
				RelativeLayout.TRUE);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,
				RelativeLayout.TRUE);
		layoutParams.setMargins(0, 0, 0, 5);
		mTextTitle.setId(MTEXTTITLE_ID);
		mTextTitle.setLayoutParams(layoutParams);

		// Mic is centred below the title; the other views anchor to IMAGEVIEWMIC_ID.
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
		imageViewMic.setBackgroundDrawable(mic_back_bround);
		layoutParams.addRule(RelativeLayout.BELOW,MTEXTTITLE_ID);
		imageViewMic.setId(IMAGEVIEWMIC_ID);
		imageViewMic.setLayoutParams(layoutParams);
		
		// On the asset path the spinning ring is aligned to all four mic edges so it overlays the
		// mic exactly; on the resource path it is only centred.
		if(isDrawableExist){
			layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}else{
			layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_TOP, IMAGEVIEWMIC_ID);
			layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, IMAGEVIEWMIC_ID);
			layoutParams.addRule(RelativeLayout.ALIGN_LEFT, IMAGEVIEWMIC_ID);
			layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, IMAGEVIEWMIC_ID);
		}
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
		image_View.setLayoutParams(layoutParams);
		image_View.setVisibility(View.GONE);
		
		if(isDrawableExist){
			layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}else{
			layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_TOP, IMAGEVIEWMIC_ID);
			layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, IMAGEVIEWMIC_ID);
		}
		
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
		image_View1.setLayoutParams(layoutParams);
		image_View1.setVisibility(View.GONE);
		
		// Initial waiting images: first resource frame, or the single waiting png on the asset
		// path.
		if(isDrawableExist)
		{
			image_View.setBackgroundResource(waitting_anim[0]);
			image_View1.setBackgroundResource(waitting_anim[0]);
		}
		else
		{
			image_View.setBackgroundDrawable(anim_back_bround);
			image_View1.setBackgroundDrawable(anim_back_bround);
		}
		
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		layoutParams.addRule(RelativeLayout.LEFT_OF,IMAGEVIEWMIC_ID);
		layoutParams.addRule(RelativeLayout.ALIGN_TOP,IMAGEVIEWMIC_ID);
		layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM,IMAGEVIEWMIC_ID);
		imageView_left.setId(IMAGEVIEW_LEFT_ID);
		imageView_left.setLayoutParams(layoutParams);
		
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		layoutParams.addRule(RelativeLayout.RIGHT_OF,IMAGEVIEWMIC_ID);
		layoutParams.addRule(RelativeLayout.ALIGN_TOP,IMAGEVIEWMIC_ID);
		layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM,IMAGEVIEWMIC_ID);
		imageView_Right.setId(IMAGEVIEW_RIGHT_ID);
		imageView_Right.setLayoutParams(layoutParams);
		
		// Both side images start at frame 0, the quietest level.
		if(isDrawableExist)
		{
			imageView_left.setBackgroundResource(mic_anim_left[0]);
			imageView_Right.setBackgroundResource(mic_anim_right[0]);
		}
		else
		{
			imageView_left.setBackgroundDrawable(anim_left[0]);
			imageView_Right.setBackgroundDrawable(anim_right[0]);
		}

		// Zero width is a placeholder: the parent-left and LEFT_OF rules stretch the button
		// between the panel edge and the left wave image.
		layoutParams = new LayoutParams(0,
				LayoutParams.WRAP_CONTENT);

		// set relative layout
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

		// set left margin.
		layoutParams.setMargins(10, 0, 0, 0);

		layoutParams.addRule(RelativeLayout.LEFT_OF,IMAGEVIEW_LEFT_ID);
		mBtnRecord.setId(LEFT_BTN_ID);
		mBtnRecord.setLayoutParams(layoutParams);
		// Both buttons start invisible; only their text, colour and enabled state change elsewhere
		// here.
		mBtnRecord.setVisibility(View.INVISIBLE);

		// Mirror of the stop button: stretched between the right wave image and the panel's right
		// edge, 10 px in.
		layoutParams = new LayoutParams(0,
				LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		layoutParams.setMargins(0, 0, 10, 0);
		layoutParams.addRule(RelativeLayout.RIGHT_OF,IMAGEVIEW_RIGHT_ID);
		mBtnCancel.setId(RIGHT_BTN_ID);
		mBtnCancel.setLayoutParams(layoutParams);
		mBtnCancel.setVisibility(View.INVISIBLE);
	}

	@SuppressWarnings("deprecation")
	private void initImages(AssetManager am) {
		// initial in asset main path of image.
		Log.e("devuser", "mHeight = "+mHeight);
		// Mic backgrounds, normal and pressed, used by the touch listener.
		mic_back_bround = getBitmapDrawable(am,"png/mic_bg.png");
		mic_bg_pressed = getBitmapDrawable(am,"png/mic_bg_pressed.png");
		
		anim_back_bround = getBitmapDrawable(am, "png/mic_waiting.png");
		// Asset path only: loads main_wave_left_0..4 and main_wave_right_0..4, any missing one
		// leaving a null entry.
		if(!isDrawableExist)
		{
			mRecordAnimationCount = 5;
			anim_left = new BitmapDrawable[mRecordAnimationCount];
			for (int i = 0; i < mRecordAnimationCount; i++) {
				anim_left[i] = getBitmapDrawable(am, "png/main_wave_left_"+i+".png");
			}
			anim_right = new BitmapDrawable[mRecordAnimationCount];
			for (int i = 0; i < mRecordAnimationCount; i++) {
				anim_right[i] = getBitmapDrawable(am,"png/main_wave_right_"+i+".png");
			}
		}
		//添加按钮的背景资源
		bmp_right_botton_1 = getBitmapDrawable(am, "png/right_botton_1.9.png");
		bmp_right_botton_2 = getBitmapDrawable(am, "png/right_botton_2.9.png");
		bmp_left_botton_1 = getBitmapDrawable(am, "png/left_botton_1.9.png");
		bmp_left_botton_2 = getBitmapDrawable(am, "png/left_botton_2.9.png");
	}

	/**
	 * The flag ends true only when all three arrays are non-empty; otherwise the asset frames are
	 * used. mRecordAnimationCount1 ends as the shorter side array's length.
	 */
	private void setDrawableRes(int[] _mic_anim_left,int[] _mic_anim_right,int[] _waitting_anim)
	{
		// Stops at the first null or empty array, leaving the flag false and any arrays from
		// earlier calls in place. With 6 left and 4 right ids the count becomes 4, so only right
		// frames 0..3 are used.
		if(_mic_anim_left != null && _mic_anim_left.length > 0)
		{
			mRecordAnimationCount1 = _mic_anim_left.length; 
			mic_anim_left = new int[mRecordAnimationCount1];
			for(int i =0 ; i < mic_anim_left.length; i++)
			{
				mic_anim_left[i] = _mic_anim_left[i];
			}
			isDrawableExist = true;
		}
		else
		{
			isDrawableExist = false;
			return;
		}
		
		if(_mic_anim_right != null && _mic_anim_right.length > 0)
		{
			mRecordAnimationCount1 = Math.min(mRecordAnimationCount1, _mic_anim_right.length);
			mic_anim_right = new int[_mic_anim_right.length];
			for(int i =0 ; i < mic_anim_right.length; i++)
			{
				mic_anim_right[i] = _mic_anim_right[i];
			}
			isDrawableExist = true;
		}
		else
		{
			isDrawableExist = false;
			return;
		}
		
		if(_waitting_anim != null && _waitting_anim.length > 0)
		{
			waitting_anim = new int[_waitting_anim.length]; 
			for(int i =0 ; i < waitting_anim.length; i++)
			{
				waitting_anim[i] = _waitting_anim[i];
			}

			isDrawableExist = true;
		}
		else
			isDrawableExist = false;
	}
	private void initCtrlsEvent() {
		// Both listeners are set: touch for the pressed look, click for the actions.
		mBtnRecord.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
		imageViewMic.setOnClickListener(this);
		mBtnRecord.setOnTouchListener(mButtonTouchListener);
		mBtnCancel.setOnTouchListener(mButtonTouchListener);
		imageViewMic.setOnTouchListener(mButtonTouchListener);
	}
	
	/**
	 * Returns false so the view still processes the event and the click listener fires after
	 * ACTION_UP.
	 */
	private OnTouchListener mButtonTouchListener = new OnTouchListener() {
		public boolean onTouch(View view, MotionEvent event) {
			int nAction = event.getAction();
			if (nAction == MotionEvent.ACTION_UP) {
				if (view == mBtnRecord) {
					mBtnRecord.setBackgroundDrawable(bmp_left_botton_1);
				} else if (view == mBtnCancel) {
					mBtnCancel.setBackgroundDrawable(bmp_right_botton_1);
				}else if (view == imageViewMic) {
					imageViewMic.setBackgroundDrawable(mic_back_bround);
				}
			} else if (nAction == MotionEvent.ACTION_DOWN) {
				if (view == mBtnRecord) {
					mBtnRecord.setBackgroundDrawable(bmp_left_botton_2);
				} else if (view == mBtnCancel) {
					mBtnCancel.setBackgroundDrawable(bmp_right_botton_2);
				}else if (view == imageViewMic) {
					imageViewMic.setBackgroundDrawable(mic_bg_pressed);
				}
			}
			return false;
		}
	};

	public boolean onKeyDown(int keyCode, KeyEvent event)// 取消键实现监听
	{
		Log.e("devuser", "-------------onKeyDown--------");

		// Back is consumed only when a listener is set; otherwise the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && mRecognizerViewListener != null) {
			mRecognizerViewListener.onRecognizerViewCancel();

			return true; // We have handled the event
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
	
	public void onClick(View view) {
		// Without a listener every click does nothing, including the mic.
		if (mRecognizerViewListener == null) {
			return;
		}

		if (view == mBtnCancel) {
			mRecognizerViewListener.onRecognizerViewCancel();
		} else if (view == mBtnRecord ) {
			mRecognizerViewListener.onRecognizerViewRecord();
		}else if (view == imageViewMic && !isMicRecordFlag) {
			// the mic restarts recording unless a recognition wait is in progress
			stopAnim();
			mRecognizerViewListener.onRecognizerViewRecord();
		}
	}

	/**
	 * Hides the waiting images without clearing their animations.
	 */
	private void stopAnim()
	{
		image_View.setVisibility(View.GONE);
		if(isDrawableExist)
		{
			image_View1.setVisibility(View.GONE);
		}
	}

	private void startAnim()
	{
		image_View.setVisibility(View.VISIBLE);
		image_View.startAnimation (anim);
		
		if(isDrawableExist)
		{
			image_View1.setVisibility(View.VISIBLE);
			image_View1.startAnimation(anim1);
		}
		
	}
	
	/**
	 * Maps loudness to a frame index. Values under 10 are multiplied by 5 and under 20 by 4, then
	 * scaled by the frame count over 100 and capped at the last frame. Asset path: 8 gives 40,
	 * 5*40/100 = 2; 100 gives 5, capped to 4. Resource path with 6 frames: 50 gives 300/100 = 3.
	 * Zero or negative stays at frame 0.
	 */
	public void onVoiceValue(int value) {
		int v = 0;
		if(isDrawableExist == false)
		{
			if (value > 0) {
				if (value < 10)
					value *= 5;
				else if (value < 20)
					value *= 4;
				v = 5 * value / 100;
				if (v >= 5)
					v = 4;
			}
		}
		else
		{
			if(value > 0)
			{
				if (value < 10)
					value *= 5;
				else if (value < 20)
					value *= 4;
				v = mRecordAnimationCount1 * value / 100;
				if (v >= mRecordAnimationCount1)
					v = mRecordAnimationCount1 - 1;
			}
		}
        // The frame change is posted so it runs on the handler's looper thread, not in the caller.
        handler.sendMessage(Message.obtain(handler, TO_START_STATUS, v));
		
		mIsWaitting = false;
	}

    /**
     * Created once per class load with the no-argument constructor, so it uses the Looper of the
     * thread that loads the class.
     */
    private static Handler handler = new Handler() {  
		public void handleMessage(Message msg) {  
			switch (msg.what) {  
            case TO_START_STATUS:  
            	// The index was bounded in onVoiceValue to the frame count, so it stays inside
            	// both arrays on the chosen path.
            	int v = (Integer) msg.obj;
            	if(isDrawableExist)
            	{
            		imageView_left.setBackgroundResource (mic_anim_left[v]);
            		imageView_Right.setBackgroundResource (mic_anim_right[v]);
            	}
            	else
            	{
            		imageView_left.setBackgroundDrawable(anim_left[v]);
            		imageView_Right.setBackgroundDrawable(anim_right[v]);
            	}
                break;  
            default:  
                break;  
            	}  
		}   
	};  

	/**
	 * Recording finished: shows the wait title, greys out and disables the stop button, and starts
	 * the waiting animation; the mic stays clickable because the flag is cleared.
	 */
	public void onRecordEnd() {
		mTextTitle.setText(R_String.lbl_record_wait);
		mBtnRecord.setEnabled(false);
		mBtnRecord.setText(R_String.btn_record_ing);
		mBtnRecord.setTextColor(0xFF979797);
		
		image_View.setVisibility(View.VISIBLE);
		image_View.startAnimation (anim);
		
		if(isDrawableExist)
		{
			image_View1.setVisibility(View.VISIBLE);
			image_View1.startAnimation(anim1);
		}
		
		mIsWaitting = true;
		isMicRecord = RECORD_END_STATUS;
		isMicRecordFlag = false;
	}

	/**
	 * Hides the waiting images, restores the stop button and clears the wait flag so the mic
	 * accepts clicks.
	 */
	public void onRecordBegin() {
		mTextTitle.setText(R_String.lbl_record_say);
		
		image_View.setVisibility(View.GONE);
		if(isDrawableExist)
		{
			image_View1.setVisibility(View.GONE);
		}
		
		mBtnRecord.setText(R_String.btn_record_stop);
		mBtnRecord.setTextColor(Color.BLACK);
		mBtnRecord.setEnabled(true);
		mIsWaitting = false;
		isMicRecord = RECORD_START_STATUS;
		isMicRecordFlag = false;
	}

	/**
	 * Unlike onRecognizerError, the title keeps its current text; only the animation stops and the
	 * button becomes a retry button.
	 */
	public void onRecorderError(int error) {
		image_View.setVisibility(View.GONE);
		image_View.clearAnimation();
		if(isDrawableExist)
		{
			image_View1.setVisibility(View.GONE);
			image_View1.clearAnimation();
		}
		
		mBtnRecord.setText(R_String.btn_record_say);
		mBtnRecord.setTextColor(Color.BLACK);
		mBtnRecord.setEnabled(true);
		isMicRecord = RECORD_ERROR;
		isMicRecordFlag = false;
	}

	/**
	 * The only state that sets isMicRecordFlag, so mic clicks are ignored until the wait ends or
	 * another state method runs.
	 */
	public void onWaitBegin() {
		mTextTitle.setText(R_String.lbl_record_wait);
		mBtnRecord.setEnabled(false);

		image_View.setVisibility(View.VISIBLE);
		image_View.startAnimation (anim);
		
		if(isDrawableExist)
		{
			image_View1.setVisibility(View.VISIBLE);
			image_View1.startAnimation(anim1);
		}
		mIsWaitting = true;
		isMicRecord = START_WAITTING_STATUS;
		isMicRecordFlag = true;
		
	}

	/**
	 * Re-enables the button but leaves the waiting animation running.
	 */
	public void onWaitEnd() {
		mBtnRecord.setEnabled(true);
		mIsWaitting = false;
		isMicRecord = START_WAITTING_END_STATUS;
		isMicRecordFlag = false;
	}

	public void onRecognizerError(int flag) {
		// -1 asks the user to speak again; any other code is shown before the network-error text,
		// e.g. 5 gives "(5)网络错误！".
		if (-1 == flag) {
			mTextTitle.setText(R_String.lbl_speak_nothing);
		} else {
			mTextTitle.setText("(" + flag + ")" + R_String.lbl_net_error);
		}

		image_View.setVisibility(View.GONE);
		image_View.clearAnimation();
		if(isDrawableExist)
		{
			image_View1.setVisibility(View.GONE);
			image_View1.clearAnimation();
		}
		
		mBtnRecord.setText(R_String.btn_record_say);
		mBtnRecord.setTextColor(Color.BLACK);
		mBtnRecord.setEnabled(true);
		isMicRecord = END_STATUS_ERROR;
		isMicRecordFlag = false;
	}

	/**
	 * Restores the initial images and text, then state 0 (TO_START_STATUS), and re-enables the
	 * stop button disabled by the wait states.
	 */
	public void resetView() {

		initCtrlsImage();
		initCtrlsText();
		isMicRecord = 0;
		isMicRecordFlag = false;
		mBtnRecord.setEnabled(true);
	}

	public void setRecognizeEngineFlag(boolean flag) {
	}

	/**
	 * Only puts the stop button into its retry state.
	 */
	public void setListView(String[] data) {
		// set button text, style and state.
		mBtnRecord.setText(R_String.btn_record_say);
		mBtnRecord.setTextColor(Color.BLACK);
		mBtnRecord.setEnabled(true);
	}
}
