/*
 * Wraps one shared Android TextToSpeech engine and speaks text in a Chinese or English locale the
 * engine supports. initData creates the engine and marks the wrapper ready at once, while the
 * locales are filled in later by the asynchronous onInit callback, so isSpeechEN can report false
 * until it runs. The play methods call setLanguage only when the locale differs from the last one
 * spoken, and a failed speak recreates the engine.
 */
package com.cyvomex.recognizer.speak;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

public class LocaleTTS implements TextToSpeech.OnInitListener {
  private TextToSpeech tts = null;
  private Context context = null;
  private Locale chineseLocale = null;
  private Locale englishLocale = null;
  /**
   * Locale of the last successful speak; null forces setLanguage on the next play.
   */
  private Locale currentLocale = null;
  private static LocaleTTS instance = null;
  private boolean initialized = false;
  
  public void setSpeechRate(float speechRate) {
	if(!initialized){
		return;
	}
	
    tts.setSpeechRate(speechRate);
  }
  
  /**
   * Chinese detection is retried here if onInit found none, once initData has made the engine.
   * English is only detected in onInit.
   */
  public boolean isSpeechCN() {
	if(null == chineseLocale && initialized){ 
		detectChineseLocale();
	}

    if (null != chineseLocale) {
      return true;
    }
    return false;
  }

  public boolean isSpeechEN() {
	  
    if (null != englishLocale) {
      return true;
    }

    return false;
  }
  
  public static LocaleTTS getInstance() {
    if (null == instance) {
      instance = new LocaleTTS();
    }
    return instance;
  }
  
  public boolean isPlaying() {
	  if(!initialized){
		  return false;
	  }
	  
    return this.tts.isSpeaking();
  }

  public void initData(Context context)
  {
	// Later calls are ignored until unInitData, so the first context is kept.
	if(initialized){
		return;
	}

    this.context = context;
    tts = new TextToSpeech(context, this);
    
    initialized = true;
  }
  
  public void unInitData(){
	  if(!initialized){
		  return;
	  }
	  
    // Detected locales are not cleared here; the next successful onInit replaces them.
    if (null != tts) {
      tts.stop();
      tts.shutdown();
    }
    // the next engine starts without a language
    currentLocale = null;
    
    initialized = false;
  }

  public boolean playChinese(String playText){
	    if (null == chineseLocale) {
	      return false;
	    }
	    int result = 0;
	    // setLanguage is called only when the locale changes.
	    if (currentLocale != chineseLocale) {
	      result = tts.setLanguage(chineseLocale);
	      // Missing data or no support aborts without speaking; any other result goes on to speak.
	      if ((TextToSpeech.LANG_MISSING_DATA == result) || (TextToSpeech.LANG_NOT_SUPPORTED == result)) {
	        return false;
	      }
	    }

	    if(speakText(playText)){
	    	currentLocale = chineseLocale;
	    	return true;
	    }
	    
		return false;
  }

  public boolean playEnglish(String playText){
    if (null == englishLocale) {
      return false;
    }
    int result = 0;
    if (currentLocale != englishLocale) {
      result = tts.setLanguage(englishLocale);
      if ((TextToSpeech.LANG_MISSING_DATA == result) || (TextToSpeech.LANG_NOT_SUPPORTED == result)) {
        return false;
      }
    }

    if(speakText(playText)){
    	currentLocale = englishLocale;
    	return true;
    }

    return false;
  }
  
  private boolean speakText(String playText){
    // QUEUE_FLUSH drops speech already queued. On an error result the engine is shut down and
    // rebuilt with the saved context, and false is returned at once, before the new engine's
    // onInit has run.
    if(TextToSpeech.SUCCESS != tts.speak(playText, TextToSpeech.QUEUE_FLUSH, null)){
    	//resetting tts
    	unInitData();
    	initData(context);
    	return false;
    }
    return true;
  }
  
  public void stop() {
	if(null == tts){
		return;
	}  
    tts.stop();
  }

  private boolean isLocaleAvailable(Locale locale) {
    int ret = tts.isLanguageAvailable(locale);
    // Only the three available codes count; missing data and not supported give false.
    switch (ret) {
    case TextToSpeech.LANG_AVAILABLE:return true;
    case TextToSpeech.LANG_COUNTRY_AVAILABLE:return true;
    case TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE: return true;
    }
    return false;
  }

  private void detectChineseLocale() {
    // Candidates are tried in this order and the first the engine accepts wins; if none does,
    // chineseLocale keeps its value.
    if (isLocaleAvailable(Locale.CHINESE))
      chineseLocale = Locale.CHINESE;
    else if (isLocaleAvailable(Locale.CHINA))
      chineseLocale = Locale.CHINA;
    else if (isLocaleAvailable(Locale.SIMPLIFIED_CHINESE))
      chineseLocale = Locale.SIMPLIFIED_CHINESE;
    else if (isLocaleAvailable(Locale.PRC))
      chineseLocale = Locale.PRC;
  }

  public void onInit(int status)
  {
    // On failure the previous locales are kept.
    if (TextToSpeech.SUCCESS != status) {
      return;
    }

    // Cleared first so a locale the new engine lacks does not linger.
    chineseLocale = null;
    englishLocale = null;
    
    detectChineseLocale();
    if (isLocaleAvailable(Locale.ENGLISH))
      englishLocale = Locale.ENGLISH;
  }
}
