/*
 * Wires one speech recognition session together. The constructor builds a recorder, a recognizer
 * and a main-looper handler, and connects them through three listener objects that read this
 * instance's package-private fields. Setters pass straight through to the recorder, the recognizer
 * or the shared HTTP client. Audio flows from the recorder to the recognizer, and results flow
 * back through DialogEngineListener to the caller. stop() ends recording only, while close() also
 * cancels the recognizer.
 */
package com.cyvomex.recognizerDialog;

import android.content.Context;
import android.net.ConnectivityManager;

import com.cyvomex.recognizer.OnEngineListener;
import com.cyvomex.recognizer.OnEngineListenerPlus;
import com.cyvomex.recognizer.Recognizer;
import com.cyvomex.recognizer.record.AudioRecorder;
import com.cyvomex.recognizer.record.RecordDataListener;
import com.cyvomex.recognizer.interf.NewRecognizerViewListenerInterface;
import com.cyvomex.recognizer.interf.RecognizerDialogInterface;
import com.cyvomex.recognizer.net.NetCheck;
import com.cyvomex.recognizer.net.SpeechHttpClient;
import com.cyvomex.recognizer.speak.interf.OnRecognizerViewListener;

/**
 * 语音识别对话框类，使用方法：
 * 
 * 1. 创建该类对象，并传入监听类与界面控件类
 * 2. 设置参数
 * 3. 调用show
 * 识别结果通过OnEngineListener或OnEngineListenerPlus中的回调函数返回
 * 中间的识别、音频采集、用户界面显示等，由类自动控制，对外只留一个接口
 */
public class UnisayRecognizerDialog implements RecognizerDialogInterface {
	
	/** 录音器 采集数据用 */
	AudioRecorder recorder = null;
	NewRecognizerViewListenerInterface viewListener;
	/**
	 * May be null; every use checks it before forwarding.
	 */
	OnEngineListener engineListener = null;
	
	/** 用于将线程解析的数据显示到控件上 */
	DialogHandler handler = null;
	
	/** 识别引擎 */
	Recognizer recognizer = null;
	
	/** 直接与活动接触的类属述变量 */
	boolean isShowing = false;
	
	
	/** 辅助直接与活动接触的类属述变量 */
	private boolean hasStarted = false;
	private String appKey = "";
	
	/** 录音数据监听类 */
	private RecordDataListener recorderListener;
	
	/** 识别过程数据监听类 */
	private OnEngineListener recognizerListener;
	
	private OnRecognizerViewListener viewCallback;
	

	/**
	 * 创建识别类，需要产生几个该类对象就需要创建几个
	 * @param context 父级节点句柄，如当前窗口的应用环境
	 * @param engineListener 识别监听类
	 * @param viewListener 识别控件类
	 */
	public UnisayRecognizerDialog(Context context, final String appKey,
			final OnEngineListenerPlus engineListener,
			final NewRecognizerViewListenerInterface viewListener) {
		this.appKey = appKey;
		this.recognizerListener = new DialogEngineListener(this);
		this.recorderListener = new DialogRecorderListener(this);
		this.viewCallback = new DialogViewListener(this);
		this.engineListener = engineListener;
		this.viewListener = viewListener;

		// Writes a static field, so the most recently constructed dialog decides which service
		// NetCheck holds.
		NetCheck.connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The recorder listener posts its start and end messages through this handler.
		handler = new DialogHandler(this, context.getMainLooper());
		recognizer = new Recognizer(context, recognizerListener);
		recorder = new AudioRecorder();
		recorder.setListener(recorderListener);
	}
		
	/**
	 * 创建识别类，需要产生几个该类对象就需要创建几个
	 * @param context 父级节点句柄，如当前窗口的应用环境
	 * @param engineListener 识别监听类
	 * @param viewListener 识别控件类
	 */
	public UnisayRecognizerDialog(Context context, final String appKey,
			final OnEngineListener engineListener,
			final NewRecognizerViewListenerInterface viewListener) {
		// Same wiring as the other constructor. With a plain OnEngineListener, the raw audio
		// callback in DialogRecorderListener fails its cast, and that failure is caught and
		// ignored.
		this.appKey = appKey;
		this.recognizerListener = new DialogEngineListener(this);
		this.recorderListener = new DialogRecorderListener(this);
		this.viewCallback = new DialogViewListener(this);
		this.engineListener = engineListener;
		this.viewListener = viewListener;

		NetCheck.connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		handler = new DialogHandler(this, context.getMainLooper());
		recognizer = new Recognizer(context, recognizerListener);
		recorder = new AudioRecorder();
		recorder.setListener(recorderListener);
	}

	/**
	 * 获取引擎中的数据对象
	 * @return 引擎中的数据对象
	 */
	@Override
	public Object getObject() {
		return recognizer.getSpxData();
	}
	
	/**
	 * 开启或停止自动录音
	 * @param isStop 是否自动停录音
	 */
	public void setRecordAutoStop(boolean isStop) {
		recorder.setEndOnSilence(isStop);
	}
	
	
	/**
	 * 设置录音数据VAD的音重/音时最小时长
	 * @param param 音重
	 * @param value 音时时长
	 */
	@Override
	public void setVADParam(int param, int value) {
		recorder.setDetectorParameter(param, value);
	}

	/**
	 * 启动或停止切除语音头尾的静音部分，注意有一定误切可能
	 * @param cut 是否启动
	 */
	@Override
	public void isCutHeadMute(boolean cut) {
		recognizer.setVadEnabled(cut);
	}

	/**
	 * 设置识别时一包数据的大小
	 * @param bytes 字节大小
	 */
	@Override
	public void setMinPostSize(Integer bytes) {
		SpeechHttpClient.setThreshold(bytes);
	}

	/**
	 * 设置识别时无数据返回的超时时间
	 * @param timeout 超时时间
	 */
	@Override
	public void setReadTimeout(Integer timeout) {
		recognizer.setReadTimeout(timeout);
	}

	/**
	 * 调用中文引擎
	 * 该函数与下面几个语言模式的函数只能存在其中之一，否则谁最后调用谁生效
	 */
	@Override
	public void setToChineseEngine() {
		// Each language setter replaces all three engine parameters. The first parameter differs
		// between the plain engines (t=sr) and the translation engines (t=s2t), and the other two
		// switch between Chinese and English input.
		recognizer.setEngineParams("t=sr", "i=ch", "io=chen");
	}

	/**
	 * 调用英文引擎
	 */
	@Override
	public void setToEnglishEngine() {
		recognizer.setEngineParams("t=sr", "i=en", "io=ench");
	}

	/**
	 * 调用中译英引擎
	 */
	@Override
	public void setToCH2ENEngine() {
		recognizer.setEngineParams("t=s2t", "i=ch", "io=chen");
	}

	/**
	 * 调用英译中引擎
	 */
	@Override
	public void setToEN2CHEngine() {
		recognizer.setEngineParams("t=s2t", "i=en", "io=ench");
	}

	/**
	 * 设置是否进行连读识别引擎
	 * @param time 连读间隔时间，为0时录音器不使用连读模式
	 */
	public void setToContinuous(int time) {
		recognizer.setToContinuous(time);
		// Any nonzero interval, negative ones included, turns on long mode; only 0 turns it off.
		if (time == 0) {
			recorder.setLongMode(false);
		} else {
			recorder.setLongMode(true);
		}
	}
	
	/**
	 * 设置调用引擎的链接服务端主机地址
	 * @param host 主机地址
	 */
	public void setObject(Object host) {
		recognizer.setHost(host);
	}
	
	/**
	 * 设置调用引擎的链接TCP端口
	 * @param port 端口号
	 */
	public void setHttpPort(Integer port){
		recognizer.setSampleRate(port);
	}

	/**
	 * 设置引擎中扩展参数
	 * @param mtype 参数字符串
	 */
	@Override
	public void setMtype(String mtype) {
		recognizer.setExtraInfo(mtype);
	}
	
	/**
	 * 设置引擎用户信息
	 * @param userInfo 用户信息
	 * @param realTime 未使用
	 * @param area 未使用
	 */
	@Override
	public void setUserInfo(String userInfo, int realTime, int area) {
		recognizer.setUserInfo(userInfo);
	}

	/** 开启或显示识别类 */
	@Override
	public void show() {
		// The recognizer is opened later, when the recorder calls isReady on the recorder
		// listener.
		isShowing = true;
		recorder.start();
	}

	/** 关闭识别类 */
	@Override
	public void close() {
		viewListener.onWaitEnd();
		isShowing = false;
		recorder.stop();
		recognizer.cancel();
	}

	/** 停止录音 */
	@Override
	public void stop() {
		// The recognizer is not cancelled here; DialogEngineListener clears the wait state when a
		// non-empty result arrives.
		viewListener.onWaitBegin();
		recorder.stop();
	}

	public void onRecognizerViewRecord() {
		viewCallback.onRecognizerViewRecord();
	}

	public void onRecognizerViewCancel() {
		// The view callback ends the engine and closes the dialog. After that, the caller also
		// gets a result with a null list and code -2.
		viewCallback.onRecognizerViewCancel();
		if (engineListener != null) {
			engineListener.onEngineResult(null,-2,null);
		}
	}

	@Override
	public void setListViewShow(boolean isShow) {
		// Hiding the list only clears the extra info, so the engine chosen before stays in place.
		if (isShow) { 
			setMtype("char");
			setToEnglishEngine();
		} else {
			setMtype("");
		}
	}

}
