/*
 * Uploads recorded audio to a speech server with HTTP POST and hands the server's text lines to a
 * listener as messages on the main looper. setHost, setPort, setParams and setModeParam each
 * rebuild the cached url. A final buffer is posted synchronously through sendFinal, or a
 * background upload is started with sendStream or startStream. Every request goes through post,
 * which adds device fields on a session's first request, keeps the session cookie, collects
 * non-empty response lines into results and reports them through notifyResult. The static helpers
 * change isActive, headerSent and connection of a given client.
 */
package com.cyvomex.recognizer.net;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.cyvomex.recognizer.OnEngineListener;
import com.cyvomex.recognizer.PhoneInfo;
import com.cyvomex.recognizer.RecognizerConfig;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;

/**
 * 访问网络的http协议
 * 
 *
 */
public final class SpeechHttpClient {
	
	/**
	 * Receiver of results; while it is null, notifyResult, notifyStart and notifyEnd send nothing.
	 */
	OnEngineListener listener=null;
	
	/**
	 * Non-empty response lines of the latest post; cleared before each response body is read and
	 * at the start of each send method.
	 */
	ArrayList results = new ArrayList();
	
	boolean lastPart =false;
	boolean isActive=false;
	boolean finished=false;
	
	/**
	 * Audio for the background upload, written under the client's lock by sendStream and
	 * startStream.
	 */
	ByteArrayOutputStream pendingData;
	
	private HttpURLConnection connection = null;
		
	private String host ="speech.example";
	private int port = RecognizerConfig.DEFAULT_PORT;
	private String params="";
	private String url="";
	private String modeParam="m=";
	/**
	 * Session cookie sent with each request; replaced only by a Set-Cookie value longer than 10
	 * characters, and emptied after a non-200 response or by clearCookie.
	 */
	String cookie="";
	String svcLogId="";	
	/**
	 * False until the first post of a session appends the device fields; the send methods and
	 * rewindPending reset it so the next post starts a new session.
	 */
	boolean headerSent=false;
	private PhoneInfo phoneInfo;
	private EngineEventHandler handler = null;
		/**
		 * Changed through setThreshold, which ignores null and any value of 100 or less.
		 */
		static int threshold=1700;
		private static int connectTimeout=5000;
		private static int readTimeout=20000;
		
		public static void setThreshold(Integer v){
			if(v!=null && v>100) threshold=v;
		}
		
		public static void setReadTimeout(Integer to){
			if(to!=null ) readTimeout=to;
		}
		
		public static void setConnectTimeout(Integer to){
			if(to!=null ) connectTimeout=to;
		}
		
	/**
	 * The parts are joined as task, io, lang, continuous, sc: task a, lang b, io c, continuous d,
	 * sc e give params a&c&b&d&e.
	 */
	public final void setParams(String task, String lang, String io, String continuous, String sc)  
	{
		params=task+"&"+io+"&"+lang+"&"+continuous+"&"+sc;
		buildUrl();
	}
	
	public SpeechHttpClient(Context context) {
		phoneInfo =PhoneInfo.getInstance();
		handler = new EngineEventHandler(this,context.getMainLooper());
	}
	
	private void buildUrl() {

		url ="http://"+ host + ":" + port +
				"/speechtrans/servlet?"+params+"&"+modeParam;
		
	}

	public final void setListener(OnEngineListener list){
		listener=list;
	}
	public final void setHost(String val) {
		
		this.host = val;
		buildUrl();
	}

	public final void setPort(int val) {

		this.port = val;
		buildUrl();
	}

	public final void setModeParam(String val) {
		modeParam="m="+val;
		buildUrl();
	}

	/**
	 * Marks the upload as the last part and queues an ENGINE_START message.
	 */
	public final void start2()
	{
		lastPart=true;
		notifyStart();
	}
	
	/**
	 * Both messages are queued before the listener is cleared, because each notify method sends
	 * nothing once listener is null.
	 */
	public final void destroy() {
		
		//退出引擎监听时，发送空数据
		notifyResult(null,-2,null);
		
		//通知线程等待要退出了
		notifyEnd();
		
		listener=null;
	}

	/**
	 * Sends one POST with optData as body, using z=1 for the final part and z=0 otherwise. Returns
	 * the HTTP status, or -3 when the connection is null or a URL, protocol or I/O exception is
	 * thrown.
	 */
	final int post(ByteArrayOutputStream optData,boolean bOver) {

		try {
			String tmp=url;

			int resultCode=0;
			
			// Only a session's first post carries the device identity, OS and client versions, API
			// level, user info and network type.
			if(!headerSent){

				headerSent=true;
				tmp+="&";
				tmp+="cs="+phoneInfo.getIMEI()+"&ct=Android&cov="+phoneInfo.osVersion+"&cv="+phoneInfo.clientVersion
						+"&api="+phoneInfo.apiLevel+"&un="+phoneInfo.getUserInfo();
				
				if(NetCheck.isWifiActive()){
					tmp+="&nt=wifi";
				}else{
					tmp+="&nt="+PhoneInfo.simOperatorName;
				}			
			}
			
			if(bOver){
				tmp+="&z=1";
			}else{
				tmp+="&z=0";
			}
			
			URL serverUrl =new URL(tmp);
			connection = (HttpURLConnection) serverUrl.openConnection();
			if(connection==null) return -3;
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);
			// 设置是否使用缓存
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setUseCaches(false);

			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/octet-stream");
			connection.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
			connection.setRequestProperty("Charset", "UTF-8");
			// 设置Cookie
			
			if (cookie.length()>0) {
				connection.setRequestProperty("Cookie", cookie);
			}
			
			connection.connect();

			// With null optData the request is sent with an empty body.
			if(optData!=null)
			{
				connection.getOutputStream().write(optData.toByteArray());
				connection.getOutputStream().flush();
			}
			
			String content = "";// content保存服务器返回的cookie
			resultCode = connection.getResponseCode();
			boolean haveStreamS2S=false;
			String header;
			
			if (resultCode == HttpURLConnection.HTTP_OK) {
				
				// Starts at index 1 because index 0 is the status line, whose null key would end
				// the loop at once.
				for (int i = 1; (header = connection.getHeaderFieldKey(i)) != null; i++) {
					
					/**
					 * 获取Cookie
					 */
					if (header.equalsIgnoreCase("set-cookie")) {
						String cookieval = connection.getHeaderField(header);
						// cookie保存
						cookieval = cookieval.split(";", 2)[0];
						content = cookieval;
						continue;
					}
					
					// Whether this header is present decides if non-empty results are reported at
					// all.
					if (header.equalsIgnoreCase("s2s_service_version")) { 
						haveStreamS2S=true; continue;
				    }
					
					if (header.equalsIgnoreCase("s2s_svclog_id")) { 
						svcLogId=connection.getHeaderField("s2s_svclog_id"); continue;
				    }
					
				}

				if (content.length()>10) {
					cookie = content;
				}

				//清除之前结果
				results.clear(); 
				// 将返回的输入流转换成字符串
				InputStream inputStream = connection.getInputStream();
				if (inputStream != null) {
					
					BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

					String line = bufferedReader.readLine();
					if (line != null&&line.length()>0) {
						results.add(line);
					}
					while ((line = bufferedReader.readLine()) != null) {
						if(line.length()>0) results.add(line);
					}
					inputStream.close();
					
				}
				
				
				// Final part: non-empty results go out with flag 0 only when the service-version
				// header was seen, while an empty list is reported with flag 0 regardless.
				// Non-final part: only non-empty results with that header go out, with flag 1.
				if (bOver) {
					if (results.size()>0) {
						if(haveStreamS2S){ 
							notifyResult(results,0,svcLogId);
						}
					}else{
						notifyResult(results,0,svcLogId);
					}
					
				} else {
					if(results.size()>0 ){ 
						if(haveStreamS2S){
							notifyResult(results,1,svcLogId);
						}
					}
				}
				
			} else {
				//纪录状态
				cookie="";
			}
			
			return resultCode;

		} catch (MalformedURLException e) {

			e.printStackTrace();
		} catch (ProtocolException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}

		return -3;

	}

	/**
	 * Queues a TYPE 2 message with FLAG, ID and CONTENT. Flags used here are 0 for final, 1 for
	 * partial, -2 on destroy, -3 without network or on a failed post, and the HTTP status from
	 * sendFinal.
	 */
	final void notifyResult(ArrayList result,int sflag,String svcLogId){
		if(listener!=null) {
			Message msg= handler.obtainMessage();
			Bundle bunde=new Bundle();
			bunde.putInt("TYPE", 2);//USER_DATA
			bunde.putInt("FLAG", sflag);
			bunde.putString("ID", svcLogId);
			// a copy: the upload thread clears and refills results while the message waits
			bunde.putSerializable("CONTENT", result == null ? null : new ArrayList(result));
			msg.setData(bunde);
			msg.sendToTarget();

		}
	}
	
	final void notifyStart(){
		if(listener!=null) {
			Message msg= handler.obtainMessage();
			Bundle bunde=new Bundle();
			bunde.putInt("TYPE", 1);//ENGINE_START
			msg.setData(bunde);
			msg.sendToTarget();
		}
	}
	
	final void notifyEnd(){
		if(listener!=null) {
			Message msg= handler.obtainMessage();
			Bundle bunde=new Bundle();
			bunde.putInt("TYPE", 3);//ENGINE_END
			msg.setData(bunde);
			msg.sendToTarget();
		}
	}
	
	/**
	 * Runs the final post on the caller's thread as a new session. A 500 response reports flag 500
	 * and returns false; without network it reports -3 with a null id.
	 */
	public final boolean sendFinal(ByteArrayOutputStream optData) {
		
		results.clear();
		headerSent=false;
		
		if (NetCheck.isNetActive()) {					
			int result = this.post(optData, true);
			// As in FinalUploadTask, a status other than 200 is reported with the current results.
			if (200 != result) {
				notifyResult(results, result, svcLogId);
				return false;
			}
			return true;
		}
		
		notifyResult(results,-3,null);
		
		return false;
	}
	

	/**
	 * Cancels the previous upload, starts a new session and runs FinalUploadTask on a new thread
	 * with the whole buffer as the last part; true means only that the thread started.
	 */
	public final boolean sendStream(ByteArrayOutputStream optData) {
		cancel();
		results.clear();
		headerSent=false;
		finished=false;

		synchronized (this) {
			pendingData = optData;
			lastPart = true;
		}
		
		if (NetCheck.isNetActive()) {
			new Thread(bufferTask).start();
			return true;
		}
		
		notifyResult(results,-3,null);

		return false;
	}

	/**
	 * Same as sendStream but runs ChunkUploadTask, with bStart as lastPart.
	 */
	public final boolean startStream(ByteArrayOutputStream optData,boolean bStart) {
		cancel();
		results.clear();
		headerSent=false;
		finished=false;

		synchronized (this) {
			pendingData = optData;
			lastPart = bStart;
		}


		if (NetCheck.isNetActive()) {
			new Thread(streamTask).start();
			return true;
		}
		
		notifyResult(results,-3,null);

		return false;
	}
	
	/**
	 * Clears isActive and disconnects and drops the current connection; sendStream and startStream
	 * call it first.
	 */
	public final void cancel() {
		if(isActive) isActive=false;

		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
		

	}
    
	/**
	 * Each task object is created once per client and reused; every start runs it on a fresh
	 * thread.
	 */
	private Runnable streamTask=new ChunkUploadTask(this);
	
	private Runnable bufferTask=new FinalUploadTask(this);
		
	public final void clearCookie() {
		cookie = "";
	}

	/**
	 * Returns isActive, true from prepareUpload until cancel.
	 */
	public final boolean isFinished() {

		return isActive;
	}

	/** Marks the client active, so an upload task loops while isFinished() is true. */
	static void prepareUpload(SpeechHttpClient client) {
		client.isActive = true;
	}

	/** Releases the connection of the previous post before the next one. */
	static void prepareChunk(SpeechHttpClient client) {
		if (client.connection != null) {
			client.connection.disconnect();
			client.connection = null;
		}
	}

	/** After a failed post: the next post opens a new server session, header fields included. */
	static void rewindPending(SpeechHttpClient client) {
		client.headerSent = false;
	}

	static void logState() {
		Log.d("SpeechHttpClient", "threshold=" + threshold + " connectTimeout=" + connectTimeout
				+ " readTimeout=" + readTimeout);
	}

}
