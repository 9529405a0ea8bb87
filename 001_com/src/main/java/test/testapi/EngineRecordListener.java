/*
 * Receives the recognizer dialog's results and raw audio for ApiTestActivity. Results are appended
 * to the activity's two text fields, and each audio chunk is converted to bytes and appended to
 * the shared pcmBuffer. When recognition ends, the dialog's returned object becomes recordedStream
 * for the play-record button, and the whole pcmBuffer is written to a wave.pcm file under external
 * storage.
 */
package test.testapi;

import android.os.Environment;
import android.util.Log;

import com.cyvomex.recognizer.OnEngineListenerPlus;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

final class EngineRecordListener implements OnEngineListenerPlus {

	final ApiTestActivity activity;

	EngineRecordListener(ApiTestActivity activity) {
		this.activity = activity;
	}

	public void onEngineResult(List result, int errCode, String errMsg) {
		if (result == null)
			return;
		// With two or more items the first goes to the translate field and the second to the TTS
		// field, and later items are dropped; with fewer, every item goes to the translate field.
		// Text is appended, not replaced.
		if (result.size() >= 2) {
			this.activity.transInput.append(result.get(0)
					.toString());
			activity.ttsInput.append(result.get(1).toString());

		} else {
			for (int i = 0; i < result.size(); i++) {
				this.activity.transInput.append(result.get(i)
						.toString());
			}
		}
	}

	public void onRecordData(short[] data, int len) {
		byte[] bbuf = ApiTestActivity.shortsToBytes(data);
		try {
			this.activity.pcmBuffer.write(bbuf);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void onEngineStart() {
	}

	public void onEngineEnd() {
		// Whatever the dialog returns from getObject is wrapped as the new recordedStream,
		// replacing the previous one.
		byte[] audio = (byte[]) activity.recognizerDialog.getObject();
		Log.e("emp size:", audio.length + "");
		activity.recordedStream = new ByteArrayInputStream(audio);
		Log.e("mpcm size", this.activity.pcmBuffer.toByteArray().length + "");
		File file2Save = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/zts api demo/pcm");
		// mkdirs also creates any missing parent folders of the pcm directory.
		if (!file2Save.exists()) {
			file2Save.mkdirs();
		}
		String fileName = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/zts api demo/pcm/wave.pcm";
		// 先删除本地的旧文件
		File file = new File(fileName);
		// The old file is removed first, so afterwards the file holds exactly the bytes in
		// pcmBuffer at this moment.
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream os = null;
		InputStream in = null;
		try {
			os = new FileOutputStream(fileName);
			byte[] buf = new byte[1024 * 32];

			int len = 0;
			in = new ByteArrayInputStream(
					this.activity.pcmBuffer.toByteArray());
			// Copies in 32 KB chunks; read returns -1 at the end of the buffer, which ends the
			// loop.
			while ((len = in.read(buf)) > 0) {
				os.write(buf, 0, len);
			}
			os.close();
			in.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			try {
				os.close();
			} catch (IOException closeError) {
				closeError.printStackTrace();
			}
		}
	}

}
