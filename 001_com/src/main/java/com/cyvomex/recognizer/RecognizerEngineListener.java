/*
 * Stands between the HTTP client and the caller's listener and adds host failover. On error code
 * -3 it rebuilds the client against the next entry of SpeechHosts.hostList and restarts streaming.
 * When all hosts have failed it forwards the error. Otherwise it moves the host that answered to
 * the front of the list, resets hostIndex and forwards the result. Start and end callbacks are
 * forwarded while keeping the recognizer's processing flag in step.
 */
package com.cyvomex.recognizer;

import com.cyvomex.recognizer.net.SpeechHosts;
import com.cyvomex.recognizer.net.SpeechHttpClient;

import java.util.List;

final class RecognizerEngineListener implements OnEngineListener
{

	final Recognizer recognizer;
	RecognizerEngineListener(Recognizer recognizer){
		this.recognizer = recognizer;
	}
	public final void onEngineResult(List result, int errCode,
			String errMsg) {
		
		recognizer.activeClient = recognizer.client;
		// Incremented first, so it now points at the next host. On success, the host used sits at
		// hostIndex - 1.
		recognizer.hostIndex++;
		if (errCode == -3) {
			// connection failed: retry with the next host
			if (recognizer.hostIndex < SpeechHosts.hostList.size()) {
				String selectHost = (String) SpeechHosts.hostList
						.get(recognizer.hostIndex);
				// The old client is destroyed and its cookies cleared before a replacement is
				// built with every stored parameter and the same listener.
				recognizer.client.destroy();
				recognizer.client.clearCookie();
				recognizer.client = new SpeechHttpClient(recognizer.context);
				recognizer.client.setHost(selectHost);
				recognizer.client.setPort(recognizer.port.intValue());
				recognizer.client.setParams(recognizer.taskParam, recognizer.langParam,recognizer.ioParam,  recognizer.continuousParam,
						recognizer.scParam);
				recognizer.client.setModeParam(recognizer.extraInfo);
				recognizer.client.setListener(recognizer.innerListener);
				// The caller is not notified here; on success the session flags are set as open
				// sets them, so audio keeps flowing to the new connection.
				if(recognizer.client.startStream(recognizer.resultStream, true)){
					recognizer.processing = true;
					recognizer.skipNextFrame = true;
					recognizer.running = true;							
				}
				return;
			}
			recognizer.listener.onEngineResult(result, errCode, errMsg);
			return;
		} else if ((recognizer.hostIndex <= SpeechHosts.hostList.size())
				&& (recognizer.hostIndex != 0)) {
			 // After one failure, host 1 answers and hostIndex becomes 2, so entry 1 moves to
			 // index 0. When host 0 succeeds, hostIndex becomes 1 and the list is unchanged.
			 String temp = (String) SpeechHosts.hostList
					.remove(recognizer.hostIndex - 1);
			SpeechHosts.hostList.add(0, temp);
		}
		recognizer.hostIndex = 0;
		recognizer.listener.onEngineResult(result, errCode, errMsg);

	}

	public final void onEngineStart() {

		recognizer.activeClient = recognizer.client;
		recognizer.listener.onEngineStart();
		// processing is set only after the caller has been notified.
		recognizer.processing = true;
	}

	public final void onEngineEnd() {
		recognizer.activeClient = recognizer.client;
		recognizer.listener.onEngineEnd();
		recognizer.processing = false;
	}
}
