/*
 * Combines an audio recorder, a recognition engine and a popup view into one dialog-style
 * recognizer that callers configure, show and close. show() resets the view, pops up the window
 * and starts the recorder. The recorder's listener opens the engine, writes each audio buffer into
 * it and closes it at the end, and it posts begin and end events through a Handler on the main
 * looper so that view changes run on the main thread. Engine results come back through
 * mRecognizerListener, which either fills a selectable list in the view or dismisses the window
 * and passes them to the caller's listener.
 */
package com.cyvomex.recognizerDialog;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.cyvomex.recognizer.OnEngineListener;
import com.cyvomex.recognizer.Recognizer;
import com.cyvomex.recognizer.interf.RecognizerDialogInterface;
import com.cyvomex.recognizer.net.NetCheck;
import com.cyvomex.recognizer.net.SpeechHttpClient;
import com.cyvomex.recognizer.record.AudioRecorder;
import com.cyvomex.recognizer.record.RecordDataListener;
import com.cyvomex.recognizerDialog.RecognizerView.OnRecognizerViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 识别类，集成录音类、识别类、识别界面类、线程间消息传递功能，并直接提供对外识别接口
 * 
 */
public class RecognizerDialog implements RecognizerDialogInterface {
	private AudioRecorder mAudioRecorder = null;							// 录音类

	private OnEngineListener mRecognizerDialogListener = null;				// 上层回传结果Listener类

	private ThreadMsgHandler mThreadMsgHandler = null;						// 处理线程间消息的Handler

	private Recognizer mRecognizer = null;									// 识别Engine类
	private RecognizerView mView = null;									// 识别界面类
	private PopupWindow mWindow = null;										// 识别框弹出窗口类

	private boolean mIsShow = false;										// 是否为显示状态

	/**
	 * Engine status code saved when results are shown as a list, so that a later list click can
	 * pass the same code (0 or -2) to the caller.
	 */
	private int listResultCode;
	/**
	 * When true, results go into the view's list for the user to pick from, instead of being
	 * returned directly; it is set through setListViewShow.
	 */
	private boolean isListShow = false;
	
	private String mDeveloperId = ""; // 用户Appid
	
	//Http协议的参数
	class Define {
		private final static String MSG_TYPE = "TYPE";						// 消息TYPE键值
		private final static String MSG_CONTENT = "CONTENT";				// 消息CONTENT键值
		
		/**
		 * The negative MSG_ codes are the message types that ThreadMsgHandler dispatches on;
		 * MSG_ERROR is also passed to the view as the error code for an empty result.
		 */
		private final static int MSG_ERROR = -1;							// Recorder报错
		private final static int MSG_RECORD_BEGIN = -2;						// Recorder开始
		private final static int MSG_RECORD_END = -3;						// Recorder录音结束
		private final static int MSG_WAIT_BEGIN = -5;						// Wait开始
		/**
		 * The HTTP_ strings are query fragments handed to the engine: each setter below combines
		 * one type with one input-language fragment and one direction fragment.
		 */
		private final static String HTTP_I_CH = "i=ch";							// 中文引擎
		private final static String HTTP_I_EN = "i=en";							// 英文引擎
		private final static String HTTP_IO_CHEN = "io=chen";					// 识别中译英引擎
		private final static String HTTP_IO_ENCH = "io=ench";					// 识别英译中引擎

		private final static String HTTP_TYPE_SR = "t=sr";						// 语音识别
		private final static String HTTP_TYPE_S2T = "t=s2t";					// 语音翻译
		private final static String HTTP_TYPE_T2S = "t=t2s";					// 文本合成
	}
	
	public RecognizerDialog(Context context, String appId, OnEngineListener listener) {
		mDeveloperId = appId;
		mRecognizerDialogListener = listener;

		// 初始化NetCheck类使用的ConnectivityManager
		NetCheck.connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Bound to the main looper, so messages posted from any thread are handled on the main
		// thread.
		mThreadMsgHandler = new ThreadMsgHandler(context.getMainLooper());
		mRecognizer = new Recognizer(context, mRecognizerListener); // 初始化识别Engine

		// 初始化识别界面，并添加列表点击监听事件，实现用户手动选择优先显示的结果
		mView = new RecognizerView(context);
		// The popup hosts mView and is sized to its content.
		mWindow = new PopupWindow(mView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mView.setOnRecognizerViewListener(mRecognizerViewListener);

		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(false); // 点击窗口外部不响应

		// 设置录音的参数，create类对象
		mAudioRecorder = new AudioRecorder(); // MIC, 16000 Hz, mono, 16-bit PCM
		mAudioRecorder.setListener(mRecordDataListener);
	}

	public Object getObject() {
		return mRecognizer.getSpxData();
	}

	// 设置中文识别Engine
	public void setToChineseEngine() {
		mRecognizer.setEngineParams(Define.HTTP_TYPE_SR, Define.HTTP_I_CH, Define.HTTP_IO_CHEN);
		// The view flag is true for Chinese input and false for English input in all four engine
		// setters.
		mView.setRecognizeEngineFlag(true);
	}

	// 设置英文识别Engine
	public void setToEnglishEngine() {
		mRecognizer.setEngineParams(Define.HTTP_TYPE_SR, Define.HTTP_I_EN, Define.HTTP_IO_ENCH);
		mView.setRecognizeEngineFlag(false);
	}

	// 设置中-英语翻译Engine
	public void setToCH2ENEngine() {
		mRecognizer.setEngineParams(Define.HTTP_TYPE_S2T, Define.HTTP_I_CH, Define.HTTP_IO_CHEN);
		mView.setRecognizeEngineFlag(true);
	}

	// 设置英-中语翻译Engine
	public void setToEN2CHEngine() {
		mRecognizer.setEngineParams(Define.HTTP_TYPE_S2T, Define.HTTP_I_EN, Define.HTTP_IO_ENCH);
		mView.setRecognizeEngineFlag(false);		
	}
	
	// 开启连续识别
	public void setToContinuous(int flag) {
		// A nonzero flag also puts the recorder into long mode, so 1 gives setLongMode(true) and 0
		// gives setLongMode(false).
		mRecognizer.setToContinuous(flag);
		mAudioRecorder.setLongMode(flag != 0);
	}

	public void setObject(Object o) {
		mRecognizer.setHost(o);
	}

	public void setMtype(String type) {
		mRecognizer.setExtraInfo(type);
	}

	public void setUserInfo(String userInfo, int realTime, int area) {
		mRecognizer.setUserInfo(userInfo);
	}

	public void setVADParam(int param, int value) {
		mAudioRecorder.setDetectorParameter(param, value);
	}

	public void isCutHeadMute(boolean cut) {
		mRecognizer.setVadEnabled(cut);
	}

	public void setMinPostSize(Integer bytes) {
		// The threshold is set statically, so it applies to SpeechHttpClient as a whole and not to
		// this dialog alone.
		SpeechHttpClient.setThreshold(bytes);
	}

	public void setReadTimeout(Integer timeout) {
		mRecognizer.setReadTimeout(timeout);
	}

	/** Stops recording; the recorded audio still gives a result. */
	public void stop() {
		// The view switches to waiting first; stopping the recorder leads to onEnd, which closes
		// the engine's input and lets the recorded audio be processed.
		mView.onWaitBegin();
		mAudioRecorder.stop();
	}

	/**
	 * show recognizer window and start recording.
	 *
	 */
	public void show() {
		mIsShow = true;

		mView.resetView();
		mWindow.showAtLocation(mView, Gravity.CENTER, 0, 0); // 设置layout在PopupWindow中显示的位置
		mAudioRecorder.start();
	}

	/**
	 * close recognizer window,and stop recorder and cancel the connect.
	 *
	 */
	public void close() {
		// The flag makes a second close(), or a close() before show(), do nothing.
		if (mIsShow) {
			mIsShow = false;
			mAudioRecorder.stop();
			mRecognizer.cancel();
			mWindow.dismiss();
		}
	}
	
	private OnEngineListener mRecognizerListener = new OnEngineListener() {
		public void onEngineResult(List recognizerResult, int httpError, String errMsg) {
			if (mRecognizerDialogListener == null)
				return;

			// A null list, or an empty list with code 0, is shown as MSG_ERROR in the view and
			// nothing reaches the caller; an empty list with code 1 skips this check.
			if (recognizerResult == null || (recognizerResult.size() <= 0 && httpError == 0)) {
				mView.onRecognizerError(Define.MSG_ERROR);
				return;
			}

			// Codes 0 and -2 are treated as final results, code 1 is forwarded without dismissing
			// the window, and any other code is shown as an error in the view.
			if (httpError == 0 || httpError == -2) {
				if (isListShow) {
					listResultCode = httpError;
					int nSize = recognizerResult.size();
					String[] strMsg = new String[nSize];
					for (int i = 0; i < nSize; i++) {
						// Each element is cast to String, so a list holding any other type throws
						// ClassCastException here.
						strMsg[i] = (String) recognizerResult.get(i);
					}
					mView.setListView(strMsg);
				} else {
					mWindow.dismiss();
					mRecognizerDialogListener.onEngineResult(recognizerResult, httpError, errMsg);
				}
			} else if (httpError == 1) {
				mRecognizerDialogListener.onEngineResult(recognizerResult, httpError, errMsg);
			} else {
				mView.onRecognizerError(httpError);
			}
		}

		public void onEngineStart() {
			if (mRecognizerDialogListener != null) {
				mRecognizerDialogListener.onEngineStart();
			}
		}

		public void onEngineEnd() {
			if (mRecognizerDialogListener != null) {
				mRecognizerDialogListener.onEngineEnd();
			}
		}
	};

	private void threadSendMsg(int type, String content) {
		// The message comes from the handler's pool and already targets it; sendToTarget queues it
		// on the main looper.
		Message msg = mThreadMsgHandler.obtainMessage();
		Bundle data = new Bundle();
		data.putInt(Define.MSG_TYPE, type);
		data.putString(Define.MSG_CONTENT, content);
		msg.setData(data);
		msg.sendToTarget();
	}

	private class ThreadMsgHandler extends Handler {
		public ThreadMsgHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			int nType = data.getInt(Define.MSG_TYPE);
			if (nType == Define.MSG_ERROR) {
				String strContent = data.getString(Define.MSG_CONTENT);
				// An error message's content must be a decimal integer string; otherwise parseInt
				// throws.
				int errorCode = Integer.parseInt(strContent);
				doError(errorCode);
			} else if (nType == Define.MSG_RECORD_BEGIN) {
				doRecordBegin();
			} else if (nType == Define.MSG_RECORD_END) {
				doRecordEnd();
			} else if (nType == Define.MSG_WAIT_BEGIN) {
				doWaitBegin();
			} else if (nType == Define.MSG_WAIT_BEGIN) {
				doWaitEnd();
			}
		}

		private void doRecordEnd() {
			mView.onRecordEnd();//显示录音结束
		}

		private void doRecordBegin() {
			mView.onRecordBegin();
		}

		private void doError(int errorCode) {
			mView.onRecorderError(errorCode);
		}

		private void doWaitBegin() {
			mView.onWaitBegin();
		}

		private void doWaitEnd() {
			mView.onWaitEnd();
		}
	};

	private RecordDataListener mRecordDataListener = new RecordDataListener() {
		public boolean isReady() {
			// Readiness is reported as the result of opening the engine.
			return mRecognizer.open();
		}

		public boolean onStart() {
			threadSendMsg(Define.MSG_RECORD_BEGIN, null);
			return true;
		}

		public void onEnd() {
			// The engine is closed before the end message is posted, so the view shows that
			// recording has ended only after the engine's input has been closed.
			mRecognizer.close();
			threadSendMsg(Define.MSG_RECORD_END, null);
		}

		public void onVolume(int size) {
			// Volume updates go straight to the view and do not pass through the handler.
			mView.onVoiceValue(size);
		}

		public void onAudioData(short[] sData, int nLen) {
			// nLen is not forwarded; the whole array is written to the engine.
			mRecognizer.write(sData);
		}
	};

	private RecognizerView.OnRecognizerViewListener mRecognizerViewListener = new OnRecognizerViewListener() {
		public void onRecognizerViewCancel() {
			// The caller is told that the engine has ended before close() stops recording, cancels
			// the engine and dismisses the window.
			if (mRecognizerDialogListener != null) // 通知上层识别结束
				mRecognizerDialogListener.onEngineEnd();
			close();
		}

		public void onRecognizerViewRecord() {
			// The record button toggles: it stops the recorder while the engine is processing and
			// starts it otherwise.
			if (mRecognizer.isProcessing()) { // 若识别正在进行，则点击后立即停止
				mAudioRecorder.stop();
			} else // 若识别没有进行，则开始录音
				mAudioRecorder.start();
		}

		public void onRecognizerViewListClick(String string) {
			mWindow.dismiss();
			ArrayList<String> list = new ArrayList<String>();
			list.add(string);
			// The chosen string is wrapped in a one-element list and sent with the saved status
			// code and a null message.
			mRecognizerDialogListener.onEngineResult(list, listResultCode, null);
		}
	};

	// 设置列表是否显示
	public void setListViewShow(boolean isShow) {
		// This affects only results that arrive after the call.
		isListShow = isShow;
	}
}
