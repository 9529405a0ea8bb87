/*
 * Builds a speech-recording panel entirely in code: a title strip, a center area holding an
 * animation, two labels and a hidden result list, and a bottom bar with record and cancel buttons.
 * The constructor runs init, which measures the display, loads every image from assets, creates
 * and nests the views, then applies sizes, images, text and listeners in that order. The host then
 * drives the panel through the public on... methods and setListView, each of which swaps the
 * animation frames and changes the title and record button. User actions go back out through
 * OnRecognizerViewListener, and isCh2En is static, so it is shared by every instance.
 */
package com.cyvomex.recognizerDialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

public class RecognizerView extends LinearLayout implements View.OnClickListener,AdapterView.OnItemClickListener{
	/**
	 * Callbacks to the host: record and cancel come from the buttons (cancel also from the back
	 * key on the focus holder), and list clicks pass the chosen result string.
	 */
	public static interface OnRecognizerViewListener{
		public void onRecognizerViewRecord();
		public void onRecognizerViewCancel();	
		public void onRecognizerViewListClick(String sText);
	}
	
	private class R_String{
		public final static String btn_record_cancel = "取消";
		public final static String btn_record_stop = "结束录音";
		public final static String btn_record_ing = "等待中...";
		public final static String btn_record_say = "重新说";
		public final static String lbl_record_say = "正在录音";
		public final static String lbl_record_wait = "获取内容";
		public final static String lbl_net_error = "网络错误！";
		public final static String lbl_speak_nothing = "请再说一遍";
		public final static String direct_trans_logo = "紫冬语音";
		public final static String please_say_ch = "中文普通话";
		public final static String please_say_eng = "英语";
    }

	/* 状态控件 */
	private Button mBtnCancel = null;
	private Button mBtnRecord = null;
	private EditText mEditFocuse = null;
	private TextView mTextTitle = null;
	private TextView mTextLogo = null;
	private TextView mTextTag = null;
	private AnimationView mAnimationView = null;
	
	private LinearLayout mLayoutTitle = null;
	private RelativeLayout mLayoutCenter = null;
	private LinearLayout mLayoutButtom = null;
	private ListView resultList = null;
	/**
	 * Static, so a flag set through any instance changes the tag label of all of them, but only
	 * the next time setTextTagTxt runs.
	 */
	private static boolean isCh2En = true;
	
	private OnRecognizerViewListener mRecognizerViewListener = null;
	
	private boolean mIsWaitting = false;
	
	private BitmapDrawable bmp_right_botton_1 = null;
	private BitmapDrawable bmp_right_botton_2 = null;
	private BitmapDrawable bmp_left_botton_1  = null;
	private BitmapDrawable bmp_left_botton_2  = null;
	
	/**
	 * Frame sets for the animation view; each entry may be null if its asset failed to load, since
	 * getBitmap returns null on failure.
	 */
	private Bitmap[] mRecordAnimation = null;
	private Bitmap[] mWaitAnimation = null;
	private Bitmap[] mWarningAnimation = null;
	
	private int mRecordAnimationCount = 0;
	
	/**
	 * Placeholder only; init replaces it with four fifths of the screen width before any size is
	 * derived from it.
	 */
	private int mWidth = 250;
	private int mButtomH = 50;
	private String[] listStr;
	private Context context;
	
	/**
	 * View ids used by RelativeLayout rules; the result list is placed ABOVE ID_LOGO, so the logo
	 * must get its id before layout.
	 */
	private static final int ID_LOGO = 1;
	private static final int ID_TAG = 2;
	
	public RecognizerView(Context context) {
		super(context);
		this.context = context;
		init(this.context);
	}
	
	public void setOnRecognizerViewListener(OnRecognizerViewListener listener)
	{
		mRecognizerViewListener = listener;
	}
	
	/**
	 * Returns null instead of throwing when the asset cannot be opened, printing the stack trace;
	 * both image loaders rely on that null check.
	 */
	private InputStream getInputStream(AssetManager am,String str)
	{
		try {
			return am.open(str);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private BitmapDrawable getBitmapDrawable(AssetManager am,String str)
	{
		Bitmap bmp = getBitmap(am,str);
		if(bmp != null)
		{
			return new BitmapDrawable(bmp);
		}
		return null;
	}
	
	/**
	 * Decodes the whole stream and then closes it; the result is null if the asset is missing or
	 * BitmapFactory cannot decode it.
	 */
	private Bitmap getBitmap(AssetManager am,String str)
	{
		InputStream is = getInputStream(am,str);
		if(is != null)
		{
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
	 * The context must be an Activity, or the cast throws ClassCastException.
	 */
	private void init(Context context)
	{
	    DisplayMetrics dm = new DisplayMetrics();  
		Activity act = (Activity)context;
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// Example: a 1080-pixel-wide display gives 1080 - 216 = 864, so the title is 146 high, the
		// center 518 and the bottom bar 216.
		mWidth = dm.widthPixels;
		mWidth -= (mWidth/5);
		
		AssetManager am = context.getAssets();
		
		initImages(am);
		
		mTextTitle = new TextView(context);
		
		mTextLogo = new TextView(context);
		mTextTag = new TextView(context);
		
		mBtnCancel = new Button(context);
		mBtnRecord = new Button(context);
		mEditFocuse = new EditText(context);
		mAnimationView = new AnimationView(context);
		resultList = new ListView(context);
		
		// A newly created view normally has no layout params yet, so this block only runs if
		// params already exist.
		ViewGroup.LayoutParams params = this.getLayoutParams();
		if(params != null)
		{
			params.height = mWidth;
			params.width = mWidth;
			this.setLayoutParams(params);
		}
		
		mLayoutTitle = new LinearLayout(context);
		mLayoutTitle.addView(mTextTitle);
		// Each child is added before its params are read, because addView gives it the parent's
		// default params; otherwise getLayoutParams returns null and the sizing is skipped.
		this.addView(mLayoutTitle);
		
		params = mLayoutTitle.getLayoutParams();
		if(params != null)
		{
			params.height = (int)(mWidth*0.17);
			params.width = mWidth;
			mLayoutTitle.setLayoutParams(params);
		}
		
		mLayoutCenter = new RelativeLayout(context);
		this.addView(mLayoutCenter);
		
		mLayoutCenter.addView(mTextLogo);
		mLayoutCenter.addView(mTextTag);
		mLayoutCenter.addView(mAnimationView);
		mLayoutCenter.addView(resultList);
		mEditFocuse.setFocusable(true);
		
		mButtomH = (int)(mWidth*0.25);
		mLayoutButtom = new LinearLayout(context);
		this.addView(mLayoutButtom);
		
		params = mLayoutButtom.getLayoutParams();
		if(params != null)
		{
			params.height = mButtomH;
			params.width = LinearLayout.LayoutParams.FILL_PARENT;
			mLayoutButtom.setLayoutParams(params);
		}
		
		mLayoutButtom.addView(mBtnRecord);
		mLayoutButtom.addView(mBtnCancel);
		
		// The zero-height EditText is added last, below the button bar, only to hold focus and
		// receive the back key.
		this.addView(mEditFocuse);
		
		mLayoutTitle.setBackgroundDrawable(getBitmapDrawable(am,"png/title.9.png"));
		mLayoutCenter.setBackgroundDrawable(getBitmapDrawable(am,"png/center.png"));
		mLayoutButtom.setBackgroundDrawable(getBitmapDrawable(am,"png/bottom.9.png"));
		// Must run after all addView calls above, because it edits the params that those calls
		// created.
		initCtrlsState();
		
		initCtrlsImage();
		
		initCtrlsText();
		
		initCtrlsEvent();	
	}

	/**
	 * Picks the tag label from the static isCh2En, so a change made by setRecognizeEngineFlag
	 * appears only when this is called again.
	 */
	private void setTextTagTxt() {
		if (isCh2En) {
			mTextTag.setText(R_String.please_say_ch);
		} else {
			mTextTag.setText(R_String.please_say_eng);
		}
	}
	
	/**
	 * Also the reset path: resetView calls it to restore the title, the record button text and the
	 * hidden list.
	 */
	private void initCtrlsText()
	{
		mTextTitle.setText(R_String.lbl_record_say);
		mTextTitle.setTextSize(22);
		mTextTitle.setTextColor(Color.BLACK);
		mTextTitle.setGravity(Gravity.CENTER);
		
		mTextLogo.setText(R_String.direct_trans_logo);
		mTextLogo.setTextSize(14);
		mTextLogo.setTextColor(0xFF979797);
	
        setTextTagTxt();
		mTextTag.setTextSize(14);
		mTextTag.setTextColor(0xFF979797);
		
		mBtnRecord.setTextSize(18);
		mBtnCancel.setTextSize(18);
		
		mBtnRecord.setTextColor(Color.BLACK);		
		mBtnCancel.setTextColor(Color.BLACK);
		mBtnRecord.setText(R_String.btn_record_stop);
		mBtnCancel.setText(R_String.btn_record_cancel);
		resultList.setVisibility(View.GONE);
	}

	private void initCtrlsImage()
	{
		// Starts on the volume frames; onVoiceValue later picks which frame to show.
		mAnimationView.setBitmap(mRecordAnimation, false, 100);
		
		mBtnCancel.setBackgroundDrawable(bmp_right_botton_1);
		mBtnRecord.setBackgroundDrawable(bmp_left_botton_1);
	}

	private void initCtrlsState()
	{
		
		this.setOrientation(LinearLayout.VERTICAL);
	
			
		ViewGroup.LayoutParams params;
		LinearLayout.MarginLayoutParams margin=null;
		
		params = mTextTitle.getLayoutParams();
		if(params != null)
		{
			params.height = LinearLayout.LayoutParams.FILL_PARENT;
			params.width = LinearLayout.LayoutParams.FILL_PARENT;
			mTextTitle.setLayoutParams(params);
		}
			
		params = mLayoutCenter.getLayoutParams();
		if(params != null)
		{
			params.height = (int)(mWidth*0.6);
			params.width = LinearLayout.LayoutParams.FILL_PARENT;
			mLayoutCenter.setLayoutParams(params);
		}
	
		RelativeLayout.LayoutParams rParams;
	
		{
			rParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			rParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			rParams.setMargins(10, 0, 0, 0);
			mTextLogo.setLayoutParams(rParams);
			mTextLogo.setId(ID_LOGO);
		}

		{
			rParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			rParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			rParams.setMargins(0, 0, 10, 0);
			mTextTag.setLayoutParams(rParams);
			mTextTag.setId(ID_TAG);
		}
	
		{
			rParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			rParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			rParams.addRule(RelativeLayout.ABOVE, ID_LOGO);
		
			rParams.setMargins(0, 0, 0, 0);
			resultList.setCacheColorHint(0x00000000);
			resultList.setBackgroundColor(Color.GRAY);
			resultList.setDividerHeight(1);
			resultList.setLayoutParams(rParams);
			resultList.setVisibility(View.GONE);
		}
	
		// The cast works because RelativeLayout.LayoutParams, which the view got from addView,
		// extends MarginLayoutParams.
		margin = (LinearLayout.MarginLayoutParams)mAnimationView.getLayoutParams();
		if(margin != null)
		{
			margin.height = LayoutParams.FILL_PARENT;
			margin.width = LayoutParams.FILL_PARENT;
				
			mAnimationView.setLayoutParams(margin);
		}		
		
		margin = (LinearLayout.MarginLayoutParams)mBtnRecord.getLayoutParams();
		if(margin != null)
		{
			// Each button is half the panel width minus its 12-pixel left margin, e.g. 864 gives
			// 420 wide and 206 high.
			margin.height = mButtomH - 10;
			margin.width = (mWidth>>1) - 12;
		
			margin.setMargins(12, 5, 0, 5);
			mBtnRecord.setLayoutParams(margin);
		}
		
		margin = (LinearLayout.MarginLayoutParams)mBtnCancel.getLayoutParams();
		if(margin != null)
		{
			margin.height = mButtomH - 10;
			margin.width = (mWidth>>1) - 12;
		
			margin.setMargins(3, 5, 0, 5);
			mBtnCancel.setLayoutParams(margin);
		}
		
		// keeps the focus holder invisible
		margin = (LinearLayout.MarginLayoutParams)mEditFocuse.getLayoutParams();
		if(margin != null)
		{
			margin.height = 0;
			margin.setMargins(-10, 0, 0, 0);
			mEditFocuse.setLayoutParams(margin);
		}
	}
	
	private void initImages(AssetManager am)
	{
		bmp_right_botton_1 = getBitmapDrawable(am,"png/right_botton_1.9.png");
		bmp_right_botton_2 = getBitmapDrawable(am,"png/right_botton_2.9.png");
		bmp_left_botton_1  = getBitmapDrawable(am,"png/left_botton_1.9.png");
		bmp_left_botton_2  = getBitmapDrawable(am,"png/left_botton_2.9.png");
		
		// The volume mapping in onVoiceValue scales by this count, so it must match the number of
		// volum_ frames loaded.
		mRecordAnimationCount = 4;
		
		mRecordAnimation = new Bitmap[mRecordAnimationCount];
		for(int i = 0;i< mRecordAnimationCount; i++)
		{
			mRecordAnimation[i] = getBitmap(am,"png/volum_"+ (i+1) +".png");
		}
		
		mWaitAnimation = new Bitmap[9];
		for(int i = 0;i< mWaitAnimation.length; i++)
		{
			mWaitAnimation[i] = getBitmap(am,"png/loading"+(i+1)+".png");
		}
		
		mWarningAnimation = new Bitmap[1];
		mWarningAnimation[0] = getBitmap(am,"png/warning.png");
	}
	
	private void initCtrlsEvent()
	{
		mBtnRecord.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
		mBtnRecord.setOnTouchListener(mButtonTouchListener);
		mBtnCancel.setOnTouchListener(mButtonTouchListener);
		
		mEditFocuse.setOnKeyListener(mKeyListener);
	}
	
	/**
	 * Sends cancel to the listener on the first back press only (repeat count 0) and returns
	 * false, so the key is still passed on to other handlers.
	 */
	private OnKeyListener mKeyListener = new OnKeyListener(){

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
	        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0){
	        	if(mRecognizerViewListener != null)
				{
					mRecognizerViewListener.onRecognizerViewCancel();
				}
	            return false;
	        }
			return false;
		}
	};
	
	/**
	 * Swaps each button to its pressed image on ACTION_DOWN and back on ACTION_UP; returning false
	 * leaves the event unconsumed, so onClick still fires.
	 */
	private OnTouchListener mButtonTouchListener = new OnTouchListener(){

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int nAction = event.getAction();
			if(nAction == MotionEvent.ACTION_UP)
			{
				if(v == mBtnRecord)
				{
					mBtnRecord.setBackgroundDrawable(bmp_left_botton_1);
				}
				else if(v == mBtnCancel)
				{
					mBtnCancel.setBackgroundDrawable(bmp_right_botton_1);
				}
			}
			else if(nAction == MotionEvent.ACTION_DOWN)
			{
				if(v == mBtnRecord)
				{
					mBtnRecord.setBackgroundDrawable(bmp_left_botton_2);
				}
				else if(v == mBtnCancel)
				{
					mBtnCancel.setBackgroundDrawable(bmp_right_botton_2);
				}
			}
			return false;
		}
		
	};
	
	/**
	 * For the first back press this returns false without calling super; any other key goes to the
	 * default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0){
           
	        return false; 
        }
	    return super.onKeyDown(keyCode,event);  
    }  

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	public void onClick(View v)
	{
		// With no listener set, clicks are ignored.
		if(mRecognizerViewListener == null) return;
		if(v == mBtnCancel)
		{
			mRecognizerViewListener.onRecognizerViewCancel();
		}
		else if(v == mBtnRecord)
		{
			mRecognizerViewListener.onRecognizerViewRecord();
		}
	}

	/**
	 * Maps a volume reading to a frame index from 0 to mRecordAnimationCount - 1. Readings of 0 or
	 * below show frame 0.
	 */
	public void onVoiceValue(int vol) {
		int count = 0;
		if(vol > 0)
		{
			// boost low volumes so the animation reacts visibly
			if(vol < 10)
			{
				vol *= 3;
			}
			else if(vol < 20)
			{
				vol *= 2;
			}
			// With 4 frames: vol 5 becomes 15, and 15*4/100 = 0; vol 15 becomes 30, giving 1; vol
			// 60 gives 240/100 = 2; vol 100 gives 4, which is clamped to 3.
			count = vol * mRecordAnimationCount / 100;
			if(count >= mRecordAnimationCount) count = mRecordAnimationCount - 1;
		}
		
		mAnimationView.showBitmapIndex(count);
		mIsWaitting = false;
	}
	
	/**
	 * Disables the record button while results are awaited, so no second record request can come
	 * from it until the view is reset or an error or result arrives.
	 */
	public void onRecordEnd() {
		mTextTitle.setText(R_String.lbl_record_wait);
		mBtnRecord.setEnabled(false);
		mBtnRecord.setText(R_String.btn_record_ing);
		mBtnRecord.setTextColor(0xFF979797);
		mAnimationView.setBitmap(mWaitAnimation,true, 400);
		mIsWaitting = true;
	}

	/**
	 * Restores the recording state: the list is hidden, the tag is refreshed from isCh2En, and the
	 * record button is re-enabled with its stop text.
	 */
	public void onRecordBegin() {
		mTextTitle.setText(R_String.lbl_record_say);
		resultList.setVisibility(View.GONE);
		setTextTagTxt();
		mAnimationView.setBitmap(mRecordAnimation,false, 100);
		mBtnRecord.setText(R_String.btn_record_stop);
		mBtnRecord.setTextColor(Color.BLACK);
		mBtnRecord.setEnabled(true);
		mIsWaitting = false;
	}
	
	/**
	 * Unlike onRecognizerError, this keeps the current title and only swaps in the warning frame
	 * and the retry text.
	 */
	public void onRecorderError(int flag) {
		mAnimationView.setBitmap(mWarningAnimation,false, 100);
		mBtnRecord.setText(R_String.btn_record_say);
		mBtnRecord.setTextColor(Color.BLACK);
		mBtnRecord.setEnabled(true);
		resultList.setVisibility(View.GONE);
		
	}
	
	/**
	 * Uses the same wait frames as onRecordEnd but passes 500 instead of 400, and leaves the
	 * record button text unchanged.
	 */
	public void onWaitBegin() {
		mTextTitle.setText(R_String.lbl_record_wait);
		mBtnRecord.setEnabled(false);
		mAnimationView.setBitmap(mWaitAnimation,true, 500);
		mIsWaitting = true;
	}
	
	/**
	 * Only re-enables the button; title, text and animation keep whatever the last state set.
	 */
	public void onWaitEnd() {
		mBtnRecord.setEnabled(true);
		mIsWaitting = false;
	}

	/**
	 * A flag of -1 selects the speak-again message; any other value is shown in parentheses before
	 * the network error label, e.g. 3 gives "(3)" followed by lbl_net_error.
	 */
	public void onRecognizerError(int flag) {
		String error = "";
		if(-1 == flag)
		{
			error = R_String.lbl_speak_nothing;
		}
		else{
			error = "(" + flag + ")" + R_String.lbl_net_error;
		}
        mTextTitle.setText(error);
		mAnimationView.setBitmap(mWarningAnimation,false, 100);
		mBtnRecord.setText(R_String.btn_record_say);
		mBtnRecord.setTextColor(Color.BLACK);
		mBtnRecord.setEnabled(true);		
		resultList.setVisibility(View.GONE);
	}

	/**
	 * Restores the initial images and text and re-enables recording; it does not reset isCh2En or
	 * clear the list data.
	 */
	public void resetView() {
		initCtrlsImage();
		initCtrlsText();
		mBtnRecord.setEnabled(true);
	}

	public void setRecognizeEngineFlag(boolean isCh) {
		RecognizerView.isCh2En = isCh;
	}
	
	/**
	 * Keeps the array because onItemClick indexes it by list position; passing null frames clears
	 * the animation so the list is shown in its place.
	 */
	public void setListView(String[] data)
	{
		this.listStr = data;

		resultList.setVisibility(View.VISIBLE);
		mAnimationView.setBitmap(null,false, 100);		
		mBtnRecord.setText(R_String.btn_record_say);
		mBtnRecord.setTextColor(Color.BLACK);
		mBtnRecord.setEnabled(true);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,android.R.layout.simple_list_item_1,listStr);
		resultList.setAdapter(adapter);
		resultList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter is built from listStr, so position always indexes the same array that the
		// row was built from.
		if (mRecognizerViewListener != null && listStr != null && listStr.length > 0) {
			mRecognizerViewListener.onRecognizerViewListClick(listStr[position]);
		}
	}

}
