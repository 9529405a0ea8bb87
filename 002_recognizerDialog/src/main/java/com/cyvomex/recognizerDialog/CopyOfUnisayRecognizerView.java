/*
 * Builds a recording dialog view in code. It has a title, two buttons, a microphone button with a
 * wave image on each side, and one or two waiting images that animate while a result is pending.
 * Frames come from the resource ids given to the four-argument constructor, or from fixed asset
 * PNGs if any of those three arrays is null or empty. The static flag isDrawableExist chooses
 * between the two sources in layout, animation and frame updates. The caller drives the view
 * through onRecordBegin, onVoiceValue, onRecordEnd or onWaitBegin, the error methods and
 * resetView, and gets button and back-key events back through OnUnisayRecognizerViewListener. The
 * frame arrays, the two wave views and the handler are static, so every instance shares them.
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

public class CopyOfUnisayRecognizerView extends RelativeLayout implements View.OnClickListener {

	private Context context;
	private Button mBtnCancel = null;
	private Button mBtnRecord = null;
	private ImageView image_View;
	private ImageView image_View1;
	private  ImageButton imageViewMic; 
	/**
	 * Static and replaced on each construction, so the shared handler updates only the wave images
	 * of the most recently built view.
	 */
	private static ImageView imageView_left;
	private static ImageView imageView_Right;
	private TextView mTextTitle = null;
	private RelativeLayout mLayoutCenter = null;
	private OnUnisayRecognizerViewListener mRecognizerViewListener = null;
	/**
	 * Set true by onRecordEnd and onWaitBegin, and cleared by onRecordBegin, onWaitEnd and
	 * onVoiceValue.
	 */
	private boolean mIsWaitting = false;
	/**
	 * anim moves image_View in both modes; anim1 is created and started only when custom frames
	 * exist.
	 */
	private Animation anim;
	private  Animation anim1;
	/**
	 * Cancel is raised by the cancel button or the back key, and record by the record button, both
	 * on the thread that delivers the input events.
	 */
	public interface OnUnisayRecognizerViewListener {
		public void onRecognizerViewCancel();
		public void onRecognizerViewRecord();
		public void onRecognizerViewListClick(String sText);
	}
	
	/**
	 * User-facing labels shared by the state methods; the title and record-button text switch
	 * among these as the recording state changes.
	 */
	private class R_String {
		public final static String btn_record_cancel = "取消";
		public final static String btn_record_stop = "结束录音";
		public final static String btn_record_ing = "等待中...";
		public final static String btn_record_say = "重新说";
		public final static String lbl_record_say = "正在录音";
		public final static String lbl_record_wait = "获取内容";
		public final static String lbl_net_error = "网络错误！";
		public final static String lbl_speak_nothing = "请再说一遍";
	}
	
	public void setOnRecognizerViewListener(OnUnisayRecognizerViewListener listener) {
		mRecognizerViewListener = listener;
	}
	
	private BitmapDrawable bmp_right_botton_1 = null;
	private BitmapDrawable bmp_right_botton_2 = null;
	private BitmapDrawable bmp_left_botton_1 = null;
	private BitmapDrawable bmp_left_botton_2 = null;
	private BitmapDrawable anim_back_bround = null;
	/**
	 * Resource-id copies made by setDrawableRes, read only while isDrawableExist is true.
	 */
	private static int[] mic_anim_left = null;
	
	private static int[] mic_anim_right = null;
	
	private static int[] waitting_anim = null;
	
	/**
	 * Five asset frames per side, decoded only in asset mode; an entry is null if its PNG could
	 * not be opened or decoded.
	 */
	private static BitmapDrawable[] anim_left = null;
	private static BitmapDrawable[] anim_right = null;
	private  static boolean 	isDrawableExist=false;
	private BitmapDrawable mic_back_bround = null;
	
	/**
	 * Set to 5 when asset frames load; onVoiceValue uses the literal 5 in asset mode rather than
	 * this field.
	 */
	private int mRecordAnimationCount = 0;
	
	/**
	 * Shared custom-frame count, the shorter of the left and right array lengths; onVoiceValue
	 * maps levels into 0 to count-1.
	 */
	private static int mRecordAnimationCount1 = 0;   //Number of Drawable images
	
	/**
	 * The ids must be stored before init, because init reads isDrawableExist to choose animations,
	 * layout rules and frames.
	 */
	public CopyOfUnisayRecognizerView(Context context,int[] _mic_anim_left,int[] _mic_anim_right,int[] _waitting_anim) {
		super(context);
		this.context=context;
		setDrawableRes( _mic_anim_left,_mic_anim_right,_waitting_anim);
		
		init(context);
	}
	
	/**
	 * Leaves isDrawableExist (false if none has run) and the frames as the last four-argument
	 * construction set them.
	 */
	public CopyOfUnisayRecognizerView(Context context) {
		super(context);
		this.context=context;
		init(context);
	}
	
	/**
	 * Returns null after printing the stack trace when the asset cannot be opened, so every caller
	 * must check for null.
	 */
	private InputStream getInputStream(AssetManager am,String sFileName) {
		InputStream is = null;
		try {
			is = am.open(sFileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return is;
	}
	
	/**
	 * Decodes and then closes the stream; the result is null if the file is missing or
	 * decodeStream cannot read it.
	 */
	private Bitmap getBitmap(AssetManager am,String sFileName) {
		Bitmap bmp = null;
		InputStream is = getInputStream(am,sFileName);
		if (is != null) {
			bmp = BitmapFactory.decodeStream(is);
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bmp;
	}
	/**
	 * Null from a missing asset passes straight through, and the setBackgroundDrawable calls then
	 * leave that view without a background.
	 */
	private BitmapDrawable getBitmapDrawable(AssetManager am,String sFileName) {
		BitmapDrawable drawable = null;
		Bitmap bmp = getBitmap(am,sFileName);
		if (bmp != null) {
			drawable = new BitmapDrawable(bmp);
		}
		return drawable;
	}
	/**
	 * Screen width and images load first because initCtrlsState reads mWidth and the frame arrays;
	 * the cast throws ClassCastException if context is not an Activity.
	 */
	private void init(Context context) {
		DisplayMetrics metric = new DisplayMetrics();
		Activity act = (Activity)context;
		
		act.getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Replaces the default of 250 with the screen width in pixels; each button later gets a
		// quarter of it.
		mWidth = metric.widthPixels;
		
		AssetManager am = context.getAssets();
		
		initImages(am);
		
		if(!isDrawableExist)
		{
				// Asset mode: the one waiting image turns ten full turns (3600 degrees) every
				// 15000 ms around its own centre, which is one turn per 1.5 s, and repeats
				// forever.
				anim = new RotateAnimation(0.0f, 3600.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				anim.setDuration(15000);
				anim.setFillAfter(true);
				anim.setRepeatCount(-1); // forever
				LinearInterpolator lir = new LinearInterpolator();//线性
				anim.setInterpolator(lir);
		}
		else{
			    // Custom mode: the two waiting images slide sideways in opposite directions, from
			    // 5% to 20% of the parent width and back, 1500 ms each way; anim1 mirrors anim
			    // with negative offsets.
			    anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,0.05f,Animation.RELATIVE_TO_PARENT,0.2f,Animation.RELATIVE_TO_PARENT,0f,Animation.RELATIVE_TO_PARENT,0f);
				anim.setDuration(1500);  // duration of each animation
				anim.setRepeatMode(Animation.REVERSE);  
				anim.setRepeatCount(-1); // forever
				LinearInterpolator lir = new LinearInterpolator();//线性
				anim.setInterpolator(lir);
				
				anim1 = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,-0.05f,Animation.RELATIVE_TO_PARENT,-0.2f,Animation.RELATIVE_TO_PARENT,0f,Animation.RELATIVE_TO_PARENT,0f);
				anim1.setDuration(1500);  // duration of each animation
				anim1.setRepeatMode(Animation.REVERSE);  
				anim1.setRepeatCount(-1); // forever
				anim1.setInterpolator(lir);	
		}
		
		mTextTitle = new TextView(context);
		mBtnCancel = new Button(context);
		mBtnRecord = new Button(context);
		image_View = new ImageView(context);
		image_View1 = new ImageView(context);
		imageViewMic = new ImageButton(context);
		imageView_left = new ImageView(context);
		imageView_Right = new ImageView(context);
		
		mLayoutCenter = new RelativeLayout(context);
		// Every child goes into mLayoutCenter so the center.png background set below spans them
		// all.
		addView(mLayoutCenter);
		mLayoutCenter.addView(mTextTitle);
		mLayoutCenter.addView(mBtnRecord);
		mLayoutCenter.addView(mBtnCancel);
		mLayoutCenter.addView(image_View);
		mLayoutCenter.addView(image_View1);
		mLayoutCenter.addView(imageViewMic);
		mLayoutCenter.addView(imageView_left);
		mLayoutCenter.addView(imageView_Right);
		
		mLayoutCenter.setBackgroundDrawable(getBitmapDrawable(am,"png/center.png"));
		
		// Layout rules come first, then images, text and listeners; resetView reruns
		// initCtrlsImage and initCtrlsText to restore this first look.
		initCtrlsState();
		initCtrlsImage();
		initCtrlsText();
		initCtrlsEvent();
	}
	
	private void initCtrlsText() {
		mTextTitle.setText(R_String.lbl_record_say);
		mTextTitle.setTextSize(14);

		mTextTitle.setTextColor(Color.BLACK);
		mTextTitle.setGravity(Gravity.CENTER);
		
		mBtnRecord.setTextSize(14);
		mBtnCancel.setTextSize(14);
		mBtnRecord.setTextColor(Color.BLACK);
		mBtnCancel.setTextColor(Color.BLACK);
		mBtnRecord.setText(R_String.btn_record_stop);
		mBtnCancel.setText(R_String.btn_record_cancel);		
	}
	
	/**
	 * Puts both buttons in their released images and stops and hides the waiting image(s); called
	 * at start and by resetView.
	 */
	private void initCtrlsImage() {
		mBtnCancel.setBackgroundDrawable(bmp_right_botton_1);
		mBtnRecord.setBackgroundDrawable(bmp_left_botton_1);
		image_View.clearAnimation();
		image_View.setVisibility(View.GONE);
		if(isDrawableExist)
		{
			image_View1.clearAnimation();
			image_View1.setVisibility(View.GONE);			
		}
	}
	
	/**
	 * Fallback width; init overwrites it before initCtrlsState reads it.
	 */
	private int mWidth = 250;
	
	/**
	 * Fixed ids let the RelativeLayout rules refer to siblings; they only need to be unique inside
	 * mLayoutCenter.
	 */
	private final static int LEFT_BTN_ID = 1;
	private final static int RIGHT_BTN_ID = 2;
	private final static int IMAGEVIEWMIC_ID = 3;
	private final static int MTEXTTITLE_ID = 4;
	private final static int IMAGEVIEW_LEFT_ID = 5;
	private final static int IMAGEVIEW_RIGHT_ID = 6;

	private void initCtrlsState() {
		LayoutParams params =  new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);
		
		params =  new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.height = LayoutParams.WRAP_CONTENT;
		params.width = LayoutParams.MATCH_PARENT;
		mLayoutCenter.setLayoutParams(params);
		
		//mTextTitle begin 顶部水平居中
		params =  new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		params.setMargins(0, 0, 0, 5);
		mTextTitle.setId(MTEXTTITLE_ID);
		mTextTitle.setLayoutParams(params);
		//mTextTitle end
		//imageViewMic begin 在center.png居中，位于mTextTitle下方
		params =  new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		imageViewMic.setBackgroundDrawable(mic_back_bround);
		
		// Together with CENTER_IN_PARENT, this keeps the mic centred horizontally and places it
		// below the title.
		params.addRule(RelativeLayout.BELOW, MTEXTTITLE_ID);
		imageViewMic.setId(IMAGEVIEWMIC_ID);
		
		imageViewMic.setLayoutParams(params);
		//imageViewMic end
		
		//image_View begin 居中，无自定义图片时与imageViewMic上下对齐
		params =  new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		// Asset mode pins the spinner to the mic's top and bottom so it overlaps the mic; custom
		// mode only centres it, leaving the sliding images free to move across the middle.
		if(!isDrawableExist)
		{
			params.addRule(RelativeLayout.ALIGN_TOP, IMAGEVIEWMIC_ID);
			params.addRule(RelativeLayout.ALIGN_BOTTOM, IMAGEVIEWMIC_ID);
		}
		image_View.setLayoutParams(params);
		image_View.setVisibility(View.GONE);
		//image_View end
		//image_View1 begin
		params =  new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		if(!isDrawableExist)
		{
			params.addRule(RelativeLayout.ALIGN_TOP, IMAGEVIEWMIC_ID);
			params.addRule(RelativeLayout.ALIGN_BOTTOM, IMAGEVIEWMIC_ID);
		}

		image_View1.setLayoutParams(params);
		image_View1.setVisibility(View.GONE);
					
		if(isDrawableExist)
		{
			// In custom mode the first waiting frame is a fixed background; the motion comes only
			// from the translate animations.
			image_View.setBackgroundResource(waitting_anim[0]);
			image_View1.setBackgroundResource(waitting_anim[0]);
		}
		else{
				image_View.setBackgroundDrawable(anim_back_bround);
				image_View1.setBackgroundDrawable(anim_back_bround);			
		}
		//image_View1 end
		//imageView_left begin 在imageViewMic左侧，垂直居中
		params =  new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.LEFT_OF, IMAGEVIEWMIC_ID);
		params.addRule(RelativeLayout.ALIGN_TOP, IMAGEVIEWMIC_ID);
		params.addRule(RelativeLayout.ALIGN_BOTTOM, IMAGEVIEWMIC_ID);
		imageView_left.setId(IMAGEVIEW_LEFT_ID);
		imageView_left.setLayoutParams(params);
		//imageView_left end
		//imageView_Right begin 在imageViewMic右侧，垂直居中
		params =  new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.RIGHT_OF,IMAGEVIEWMIC_ID);
		params.addRule(RelativeLayout.ALIGN_TOP, IMAGEVIEWMIC_ID);
		params.addRule(RelativeLayout.ALIGN_BOTTOM, IMAGEVIEWMIC_ID);
		
		imageView_Right.setId(IMAGEVIEW_RIGHT_ID);
		imageView_Right.setLayoutParams(params);
		//imageView_Right end
		if(isDrawableExist)
		{
			// Both wave images start on frame 0 until onVoiceValue selects another.
			imageView_left.setBackgroundResource(mic_anim_left[0]);
			imageView_Right.setBackgroundResource(mic_anim_right[0]);
		}
		else{
			imageView_left.setBackgroundDrawable(anim_left[0]);
			imageView_Right.setBackgroundDrawable(anim_right[0]);			

		}
		
		//mBtnRecord begin 靠左，垂直居中
		params =  new LayoutParams(mWidth >> 2, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		params.setMargins(10, 0, 0, 0);	
		params.addRule(RelativeLayout.LEFT_OF, IMAGEVIEW_LEFT_ID);
		
		mBtnRecord.setId(LEFT_BTN_ID);
		mBtnRecord.setLayoutParams(params);
		//mBtnRecord end

		//mBtnCancel begin 靠右，垂直居中
		params =  new LayoutParams(mWidth >> 2, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		params.setMargins(0, 0, 10, 0);
		params.addRule(RelativeLayout.RIGHT_OF, IMAGEVIEW_RIGHT_ID);
		mBtnCancel.setId(RIGHT_BTN_ID);
		mBtnCancel.setLayoutParams(params);
	}
	
	/**
	 * Button and background images load on every construction. The static wave arrays reload only
	 * in asset mode, so in custom mode they keep whatever an earlier asset-mode construction left.
	 */
	private void initImages(AssetManager am)
	{
		
		bmp_right_botton_1 = getBitmapDrawable(am,"png/right_botton_1.9.png");
		bmp_right_botton_2 = getBitmapDrawable(am,"png/right_botton_2.9.png");
		bmp_left_botton_1 = getBitmapDrawable(am,"png/left_botton_1.9.png");
		bmp_left_botton_2 = getBitmapDrawable(am,"png/left_botton_2.9.png");
		mic_back_bround = getBitmapDrawable(am,"png/mic_bg.png");
		anim_back_bround = getBitmapDrawable(am,"png/mic_waiting.png");
		
		if(!isDrawableExist)
		{
			mRecordAnimationCount = 5;
			anim_left = new BitmapDrawable[mRecordAnimationCount];
			for (int i=0;i<mRecordAnimationCount;++i) {
				anim_left[i] = getBitmapDrawable(am,"png/main_wave_left_"+ i +".png");
			}
			anim_right = new BitmapDrawable[mRecordAnimationCount];
			for (int i=0;i<mRecordAnimationCount;++i) {
				anim_right[i] = getBitmapDrawable(am,"png/main_wave_right_"+ i +".png");
			}
		}
	}
	
	/**
	 * @param _mic_anim_left 录音波动的图片（左）
	 * @param _mic_anim_right 录音波动的图片（右）
	 * @param _waitting_anim 准备时波动的图片
	 */
	private void setDrawableRes(int[] _mic_anim_left,int[] _mic_anim_right,int[] _waitting_anim)
	{
		
		// The ids are copied into new arrays, so later changes to the caller's array do not affect
		// the frames. Unless all three arrays are given, the asset frames are used. When both side
		// arrays are given, mRecordAnimationCount1 ends up as the shorter one's length. onVoiceValue
		// indexes both arrays below that count.
		if((_mic_anim_left!=null) && (_mic_anim_left.length>0))
		{
				int len=_mic_anim_left.length;
				mRecordAnimationCount1 = len;
				mic_anim_left=new int[len];
				for(int i=0;i<len;i++)
				{
					mic_anim_left[i]=_mic_anim_left[i];
				}
				isDrawableExist =true;	
		}
		else{isDrawableExist =false; return;}
		
		if((_mic_anim_right!=null) && (_mic_anim_right.length>0))
		{
				int len=_mic_anim_right.length;
				mRecordAnimationCount1 = Math.min(mRecordAnimationCount1, len);
				mic_anim_right=new int[len];
				for(int i=0;i<len;i++)
				{
					mic_anim_right[i]=_mic_anim_right[i];
				}
				isDrawableExist =true;
		}else{isDrawableExist =false; return;}
		
		if((_waitting_anim!=null) && (_waitting_anim.length>0))
		{
			int len=_waitting_anim.length;
			waitting_anim=new int[len];
				for(int i=0;i<len;i++)
				{
					waitting_anim[i]=_waitting_anim[i];
				}
				
			isDrawableExist =true;
			
		}else{isDrawableExist =false;}
		
	}
	
	/**
	 * Each button gets both a click listener and a touch listener, so the pressed image changes
	 * while onClick still reports the action.
	 */
	private void initCtrlsEvent() {
		mBtnRecord.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
		mBtnRecord.setOnTouchListener(mButtonTouchListener);
		mBtnCancel.setOnTouchListener(mButtonTouchListener);
	}
	// 按钮按下或抬起，更改按钮贴图。
	private OnTouchListener mButtonTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			int nAction = arg1.getAction(); 
			if( nAction == MotionEvent.ACTION_UP) 
			{ 
				if (arg0 == mBtnRecord) {
					mBtnRecord.setBackgroundDrawable(bmp_left_botton_1);
				}
				else if (arg0 == mBtnCancel) {
					mBtnCancel.setBackgroundDrawable(bmp_right_botton_1);
				}
			} 
			else if (nAction == MotionEvent.ACTION_DOWN) 
			{ 
				if (arg0 == mBtnRecord) {
					mBtnRecord.setBackgroundDrawable(bmp_left_botton_2);
				}
				else if (arg0 == mBtnCancel) {
					mBtnCancel.setBackgroundDrawable(bmp_right_botton_2);
				}	
			}
			// Returning false leaves the touch unconsumed, so the button's normal handling still
			// produces the click.
			return false;
		}
	};

	/**
	 * The back key reports a cancel and is consumed even when no listener is set; all other keys
	 * get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		Log.e("haitian", "-------------onKeyDown--------");
		if(KeyEvent.KEYCODE_BACK == keyCode)
		{
			if (mRecognizerViewListener != null) {
				mRecognizerViewListener.onRecognizerViewCancel();
			}
			return true;
		}
		
		
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
	
	@Override
	public void onClick(View view) {
		// Clicks do nothing until setOnRecognizerViewListener has been called.
		if (mRecognizerViewListener == null) {
			return;
		}
		if (view == mBtnCancel) {
			mRecognizerViewListener.onRecognizerViewCancel();
		}
		else if (view == mBtnRecord) {
			mRecognizerViewListener.onRecognizerViewRecord();
		}
	}
	
	/**
	 * Bound to the looper of the thread that first initialises this class. Each what==0 message
	 * carries a frame index in obj and swaps both wave backgrounds.
	 */
	private static Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{
			switch (msg.what) {
			case 0:
				// The index must be below the frame count in the current mode; onVoiceValue clamps
				// to make that so.
				int v = (Integer) msg.obj;
				if(isDrawableExist)
				{
					imageView_left.setBackgroundResource(mic_anim_left[v]);
					imageView_Right.setBackgroundResource(mic_anim_right[v]);
				}
				else
				{
					//设置背景，每次都是设置新的背景
					imageView_left.setBackgroundDrawable(anim_left[v]);
					imageView_Right.setBackgroundDrawable(anim_right[v]);
				}
				break;
			}
		};
	};
	
	/**
	 * Maps a voice level to a frame index and posts it through the handler instead of touching
	 * views directly. Levels 1 to 9 are multiplied by 5 and 10 to 19 by 4; the index is then
	 * value*count/100, clamped to count-1, and 0 or negative levels give 0. Asset-mode examples: 7
	 * becomes 35, then 175/100 = 1; 15 becomes 60, then 3; 30 gives 150/100 = 1.
	 */
	public void onVoiceValue(int value)
	{
		int v = 0;
		if(!isDrawableExist)
		{
			if (value > 0) {
			if (value < 10)
				value *= 5;
			else if (value < 20)
				value *= 4;
			// Asset mode has five frames, so a level of 100 gives 5, which is clamped to 4.
			v = (value * 5) / 100; 
			if (v >= 5)
				v = 4;
			}
			
		}
		else{
			if (value > 0) {
			if (value < 10)
				value *= 5;
			else if (value < 20)
				value *= 4;
			// Custom mode example: with 8 frames, a level of 50 gives 400/100 = 4, and levels of
			// 100 or more clamp to 7.
			v = (value * mRecordAnimationCount1) / 100; 
			if (v >= mRecordAnimationCount1)
				v = mRecordAnimationCount1-1;
			}
		}
				
		handler.sendMessage(Message.obtain(handler, 0, v));
		mIsWaitting = false;
	}
	
	/**
	 * Enters the waiting state: the record button is disabled and relabelled, and the waiting
	 * image(s) are shown and animated.
	 */
	public void onRecordEnd()
	{
		mTextTitle.setText(R_String.lbl_record_wait);
		mBtnRecord.setEnabled(false);
		mBtnRecord.setText(R_String.btn_record_ing);
		// A colour int other than the black that later calls restore when the button is enabled
		// again.
		mBtnRecord.setTextColor(-6842473); 
		image_View.setVisibility(View.VISIBLE);
		image_View.startAnimation(anim);
		if(isDrawableExist)
		{
			image_View1.setVisibility(View.VISIBLE);
			image_View1.startAnimation(anim1);
		}
		mIsWaitting = true;
	}

	/**
	 * Restores the recording labels and hides the waiting images; their animations are cleared
	 * only by the error methods and initCtrlsImage.
	 */
	public void onRecordBegin()
	{
		mTextTitle.setText(R_String.lbl_record_say);
		image_View.setVisibility(View.GONE);
		if(isDrawableExist)
		image_View1.setVisibility(View.GONE);
		mBtnRecord.setText(R_String.btn_record_stop);
		mBtnRecord.setTextColor(Color.BLACK); 
		mBtnRecord.setEnabled(true);
		mIsWaitting = false;
	}
	/**
	 * The error code is not shown to the user, and the title keeps its current text; only the
	 * waiting images and the record button are reset.
	 */
	public void onRecorderError(int error)
	{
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
	}
	public void onWaitBegin()
	{
		mTextTitle.setText(R_String.lbl_record_wait);
		mBtnRecord.setEnabled(false);
		image_View.setVisibility(View.VISIBLE);
		image_View.startAnimation(anim);
		if(isDrawableExist)
		{
			image_View1.setVisibility(View.VISIBLE);
			image_View1.startAnimation(anim1);
		}
		mIsWaitting = true;
	}
	/**
	 * Only re-enables the record button; the waiting images and title stay as they are.
	 */
	public void onWaitEnd()
	{
		mBtnRecord.setEnabled(true);
		mIsWaitting = false;
	}
	/**
	 * A flag of -1 shows the speak-again prompt; any other flag is put in parentheses before the
	 * network-error text, so 3 gives "(3)网络错误！".
	 */
	public void onRecognizerError(int flag)
	{
		if (-1 == flag) {
			mTextTitle.setText(R_String.lbl_speak_nothing);
		}
		else {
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
	}
	
	/**
	 * Returns to the first look: released button images, waiting images hidden and stopped, the
	 * initial title and labels, and the record button enabled.
	 */
	public void resetView()
	{
		initCtrlsImage();
		initCtrlsText();
		mBtnRecord.setEnabled(true);
		
	}
	
	public void setRecognizeEngineFlag(boolean flag)
	{
	}
	
	/**
	 * The array is not displayed; only the record button is relabelled, set to black and enabled.
	 */
	public void setListView(String[] data) {
		mBtnRecord.setText(R_String.btn_record_say);
		mBtnRecord.setTextColor(Color.BLACK); 
		mBtnRecord.setEnabled(true);
	}
	

}
