package com.cyvomex.recognizer.net;

import java.util.ArrayList;
import java.util.List;

/**
 * The speech hosts, tried in order. Recognizer, its fail-over and TtsDownloader share the list.
 */
public final class SpeechHosts {

	public static List hostList = new ArrayList();

	static {
		hostList.add("speech.example");
	}
}
