/*
 * Sends text to a translation server through a SpeechHttpClient and hands replies to the caller's
 * listener through TranslatorEngineListener. Each trans call stores its direction's three
 * parameters. sendText then copies the text into a byte stream and sends it either as a final or
 * as a streamed part. When the client reports its last connection finished, sendText replaces it
 * with a new client built from the stored parameters.
 */
package com.cyvomex.translator;

import android.content.Context;

import com.cyvomex.recognizer.OnEngineListener;
import com.cyvomex.recognizer.PhoneInfo;
import com.cyvomex.recognizer.net.SpeechHttpClient;
import com.cyvomex.translator.interf.TranslatorInterface;

import java.io.ByteArrayOutputStream;

/*
 * 翻译类，支持中译英（transCH2EN）与英译中（transEN2CH）
 * 
 * 翻译链接使用方法：
 * 1. 创建翻译类，将环境句柄与监听类传入
 * 2. 调用中译英（transCH2EN）或英译中（transEN2CH），将要翻译的文本发送到服务器
 * 3. 翻译结果通过监听类返回
 */

public class Translator implements TranslatorInterface {

	/** 有关本机的信息管理 */
	private PhoneInfo phoneInfo = PhoneInfo.getInstance();
	/** 网络连接对象 */
	private SpeechHttpClient netClient = null;
	/** 应用环境句柄 */
	private Context context = null;
	/** 应用返回数据的监听类 */
	OnEngineListener listener = null;

	private String typeParam;
	private String inputParam;
	private String ioParam;

	/** 网络数据监听类 */
	private OnEngineListener netListener = new TranslatorEngineListener(this);

	public boolean transCH2EN(String text,Boolean isFinal) {
		if (text == null) return false;
		// Null or empty text is rejected with false before any request is made.
		if (text.length() == 0) return false;

		netClient.setParams("t=t2t", "i=ch", "io=chen","null","null");
		typeParam = "t=t2t";
		inputParam = "i=ch";
		ioParam = "io=chen";

		return sendText(text,isFinal);
	}
	
	public boolean transEN2CH(String text,Boolean isFinal) {
		if (text == null) return false;
		if (text.length() == 0) return false;

		typeParam = "t=t2t";
		inputParam = "i=en";
		ioParam = "io=ench";
		netClient.setParams(typeParam, inputParam, ioParam,"null","null");

		return sendText(text,isFinal);
	}
	
	private boolean sendText(String text,boolean isFinal) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Encodes with the platform's default charset.
		byte[] bytes = text.getBytes();
		out.write(bytes, 0, bytes.length);
		
		// 上一次连接已结束时重新创建网络连接
		if (netClient.isFinished()) {
			netClient.destroy();
			netClient = new SpeechHttpClient(context);
			netClient.setHost("translate-server.example");
			netClient.setParams(typeParam, inputParam, ioParam,null,null);
		}
		// Set on every send so a newly created client also reports to this translator.
		netClient.setListener(netListener);

		if (isFinal) {
 			return netClient.sendFinal(out);
		} else {
 			return netClient.sendStream(out);
		}
	}

	public Translator(Context context,OnEngineListener listener) {
		this.context = context;
		netClient = new SpeechHttpClient(context);
		phoneInfo.initData(context);
		netClient.setListener(netListener);
		netClient.setHost("translate-server.example");
		netClient.setParams("t=t2t","i=ch","io=chen","null","null");
		this.listener = listener;
	}
	

}
