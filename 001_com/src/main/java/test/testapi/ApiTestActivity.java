/*
 * Drives a test screen for a speech recognizer dialog, a text translator and a text-to-speech
 * player. onCreate builds the three engines with listener objects that each keep a reference back
 * to this activity, wires every button to onClick, and configures the dialog from the two
 * checkboxes. The listener classes read and write package-private fields here (transInput,
 * ttsInput, statusText, startButton, recordedStream, pcmBuffer, uiHandler, stopped,
 * continuousEngine), so those fields are the state shared between the activity and its callbacks.
 * The ch2enMode and continuousEngine flags together choose one of four recognizer engines and the
 * player's language and voice.
 */
package test.testapi;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvomex.recognizer.OnEngineListener;
import com.cyvomex.recognizer.OnEngineListenerPlus;
import com.cyvomex.recognizer.interf.NewRecognizerViewListenerInterface;
import com.cyvomex.recognizer.speak.OnTTSPlayerListener;
import com.cyvomex.recognizer.speak.TTSPlayer;
import com.cyvomex.recognizerDialog.UnisayRecognizerDialog;
import com.cyvomex.translator.Translator;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ApiTestActivity extends Activity implements OnClickListener {

	/**
	 * Package-private so UiHandler can enable or disable it as recognizer state changes.
	 */
	Button startButton = null;
	private Button stopButton = null;
	private Button playButton = null;
	private Button optionButton = null;
	private Button languageButton = null;
	EditText transInput = null;
	private EditText hostEdit;
	private CheckBox continuousCheck;
	private CheckBox engineCheck;
	private Button translateButton = null;
	private Button clearButton = null;
	EditText ttsInput = null;
	private EditText speedEdit = null;

	TextView statusText;
	private Button playRecordButton = null;
	private Toast toast;

	/*
	 * business data
	 */
	UnisayRecognizerDialog recognizerDialog = null;
	private Translator translator = null;
	private TTSPlayer ttsPlayer = null;
	/**
	 * Mirrors the engine checkbox; set in onCreate and by CheckChangeListener, then passed to
	 * selectEngine.
	 */
	boolean continuousEngine = true;
	/**
	 * Flipped by the language button; true selects the CH2EN or Chinese engine side, the CH2EN
	 * translation, and English speech with gender 2 on play.
	 */
	private boolean ch2enMode = true;
	/**
	 * Set on stop so that a later record-end message in UiHandler leaves the status text blank;
	 * cleared again on start.
	 */
	boolean stopped = false;

	/*
	 * Listener
	 */
	private CompoundButton.OnCheckedChangeListener checkListener = new CheckChangeListener(
			this);
	private OnEngineListener engineListener = new EngineResultListener(this);
	private OnTTSPlayerListener ttsListener = new TtsListener(this);
	/**
	 * Replaced by EngineRecordListener at the end of each recognition; while null the play-record
	 * button does nothing.
	 */
	InputStream recordedStream = null;
	private OnEngineListenerPlus engineRecordListener = new EngineRecordListener(
			this);
	/**
	 * Receives the little-endian bytes of every onRecordData chunk; 0x10000 is the starting
	 * capacity of 65536 bytes and the stream grows past it.
	 */
	ByteArrayOutputStream pcmBuffer = new ByteArrayOutputStream(0x10000);

	private NewRecognizerViewListenerInterface viewListener = new RecognizerViewListener(
			this);

	/**
	 * Built during activity construction on the main thread, so messages posted by
	 * RecognizerViewListener are handled on that thread.
	 */
	Handler uiHandler = new UiHandler(this);

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Makes the hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.main);

		// The dialog gets engineRecordListener, so its results and raw audio go to
		// EngineRecordListener; engineListener serves only the translator.
		recognizerDialog = new UnisayRecognizerDialog(this, "",
				engineRecordListener, viewListener);
		recognizerDialog.setUserInfo("demo", 0, 0);
		translator = new Translator(this, engineListener);
		ttsPlayer = new TTSPlayer(this, ttsListener);

		playButton = (Button) findViewById(R.id.play_button);
		statusText = (TextView) findViewById(R.id.statusText);
		transInput = (EditText) findViewById(R.id.translate_input);
		translateButton = (Button) findViewById(R.id.translate_button);
		optionButton = (Button) findViewById(R.id.option_button);
		languageButton = (Button) findViewById(R.id.lang_button);
		clearButton = (Button) findViewById(R.id.clear_button);
		continuousCheck = (CheckBox) findViewById(R.id.continuous_switch);
		engineCheck = (CheckBox) findViewById(R.id.engine_switch);
		hostEdit = (EditText) findViewById(R.id.host_edit);
		hostEdit.setText("speech-server.example");
		speedEdit = (EditText) findViewById(R.id.speed_edit);
		ttsInput = (EditText) findViewById(R.id.tts_input);
		playRecordButton = (Button) findViewById(R.id.play_record_audio);

		// The listener is attached first and the current checked state is then applied by hand,
		// because attaching a listener does not fire it for the existing state.
		continuousCheck.setOnCheckedChangeListener(checkListener);
		if (continuousCheck.isChecked()) {
			recognizerDialog.setToContinuous(1);
		}
		engineCheck.setOnCheckedChangeListener(checkListener);
		// Only the checked case calls selectEngine here; when unchecked the dialog keeps the
		// engine it was built with until the box or language changes.
		if (engineCheck.isChecked()) {
			continuousEngine = true;
			selectEngine(continuousEngine);
		} else {
			continuousEngine = false;
		}
		startButton = (Button) findViewById(R.id.start_button);
		stopButton = (Button) findViewById(R.id.stop_button);
		playButton.setOnClickListener(this);
		startButton.setOnClickListener(this);
		stopButton.setOnClickListener(this);
		translateButton.setOnClickListener(this);
		languageButton.setOnClickListener(this);
		optionButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		playRecordButton.setOnClickListener(this);

		recognizerDialog.setHttpPort(8080);
		recognizerDialog.setVADParam(5, 10);
		recognizerDialog.setVADParam(2, 400);
		recognizerDialog.setVADParam(1, 6000);
		recognizerDialog.setVADParam(4, 1500);
		recognizerDialog.setVADParam(3, 35);
		recognizerDialog.setReadTimeout(30000);
		recognizerDialog.setMinPostSize(1700);

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);

	}

	public void onClick(View btn) {
		switch (btn.getId()) {
		// Swaps to the stop button, then hands the host text to the dialog as bytes and to the
		// player as a string so both use the same server; stopped is cleared before show so later
		// record-end messages update the status.
		case R.id.start_button: {
			updateRecordButtons(true);
			String host = hostEdit.getText().toString();
			recognizerDialog.setObject(host.getBytes());
			ttsPlayer.setTTSHost(host);
			applySpeedField();
			stopped = false;
			recognizerDialog.show();
		}
			break;
		case R.id.stop_button:
			if (null != recognizerDialog) {
				// stopped is set before close so any record-end message that follows keeps the
				// status text empty.
				stopped = true;
				updateRecordButtons(false);
				recognizerDialog.close();
				statusText.setText("");
			}
			break;

		case R.id.lang_button:
			// Re-runs selectEngine with the current engine flag, e.g. continuousEngine true and
			// ch2enMode now false selects the EN2CH engine.
			ch2enMode = !ch2enMode;
			if (ch2enMode) {
				languageButton.setText(R.string.lang_ch2en);
			} else {
				languageButton.setText(R.string.lang_en2ch);
			}
			selectEngine(continuousEngine);
			break;
		case R.id.translate_button: {
			// The translation comes back through EngineResultListener, which writes the first
			// result item into ttsInput.
			if (ch2enMode) {
				this.translator.transCH2EN(transInput.getText().toString(),
						false);
			} else {
				this.translator.transEN2CH(transInput.getText().toString(),
						false);
			}
		}
			break;
		case R.id.play_button: {
			Editable playback = ttsInput.getEditableText();

			String speakText = playback.toString();
			// The getText fallback runs only when the editable text is empty; if both reads give
			// an empty string nothing is played.
			if (speakText.length() == 0) {
				speakText = ttsInput.getText().toString();
			}
			if (speakText.length() > 0) {
				applySpeedField();
				// The voice follows the translation target: EN2CH mode speaks Chinese with gender
				// 1, CH2EN mode speaks English with gender 2.
				if (!ch2enMode) {
					ttsPlayer.setLanguageToChinese();
					ttsPlayer.setGender(1);
					ttsPlayer.play(speakText);
				} else {
					ttsPlayer.setLanguageToEnglish();
					ttsPlayer.setGender(2);
					ttsPlayer.play(speakText);
				}

			}
		}
			break;
		case R.id.clear_button:
			ttsInput.setText("");
			transInput.setText("");
			break;
		case R.id.play_record_audio:
			// Plays the audio stored by EngineRecordListener.onEngineEnd.
			if (recordedStream != null) {
				ttsPlayer.play(recordedStream);
			}
			break;
		default:

			break;
		}
	}

	/**
	 * An empty speed field, or text that is no number, keeps the player's previous speed level.
	 */
	private void applySpeedField() {
		String num = speedEdit.getText().toString();
		if (null != num && num.length() > 0) {
			try {
				// Called before start and before each play so edits take effect then; e.g. "1.5"
				// sets level 1.5 while "fast" changes nothing.
				ttsPlayer.setTTSVoiceSpeedLevel(Float.parseFloat(num));
			} catch (NumberFormatException e) {
			}
		}
	}

	/**
	 * Maps the two flags onto four engines: continuous picks a translating engine (CH2EN or
	 * EN2CH), otherwise a single-language engine (Chinese or English), with ch2enMode choosing the
	 * side.
	 */
	final void selectEngine(boolean continuous) {
		if (continuous) {
			if (ch2enMode) {
				recognizerDialog.setToCH2ENEngine();
			} else {
				recognizerDialog.setToEN2CHEngine();
			}
		} else {
			if (ch2enMode) {
				recognizerDialog.setToChineseEngine();
			} else {
				recognizerDialog.setToEnglishEngine();
			}
		}
	}

	/**
	 * Start and stop share one place on screen: exactly one of them is visible, and GONE also
	 * frees the hidden button's layout space.
	 */
	public final void updateRecordButtons(boolean start) {
		if (start) {
			startButton.setVisibility(View.GONE);
			stopButton.setVisibility(View.VISIBLE);
		} else {
			startButton.setVisibility(View.VISIBLE);
			stopButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Reuses one Toast so a new message replaces the current one instead of queueing behind it;
	 * the short duration given at creation is overridden to long on every call.
	 */
	public final void showToast(String text) {
		if (null == toast) {
			toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		}
		toast.setText(text);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);

		toast.show();
	}

	/** Converts 16-bit samples to little-endian bytes; null for null or empty input. */
	public final static byte[] shortsToBytes(short[] data) {
		if (data == null) {
			return null;
		}
		int size = data.length;
		if (size == 0) {
			return null;
		}

		// Two bytes per sample, low byte first: 0x1234 gives 0x34 then 0x12, and -2 (0xFFFE) gives
		// 0xFE then 0xFF because >> keeps the sign before the mask.
		byte[] buffer = new byte[size << 1];
		int iterator = 0;
		short theShort = 0;
		for (int i = 0; i < size; i++) {
			theShort = data[i];
			buffer[iterator++] = (byte) (theShort & 0xff);
			buffer[iterator++] = (byte) (theShort >> 8 & 0xff);
		}
		return buffer;
	}
}
