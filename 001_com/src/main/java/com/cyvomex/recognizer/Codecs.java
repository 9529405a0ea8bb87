package com.cyvomex.recognizer;

import org.xiph.speex.SpeexDecoder;
import org.xiph.speex.SpeexEncoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Speex wideband codec over JSpeex: 16 kHz mono 16-bit little-endian PCM in 320-sample frames,
 * quality 8, so each encoded frame is 70 bytes.
 */
public class Codecs {

	private static final int MODE_WIDEBAND = 1;
	private static final int QUALITY = 8;
	private static final int SAMPLE_RATE = 16000;
	/** Bytes of one 320-sample PCM frame. */
	private static final int PCM_FRAME = 640;
	/** Bytes of one encoded frame at quality 8. */
	private static final int SPX_FRAME = 70;

	private static Codecs instance = null;

	/**
	 * Lazily creates one shared instance.
	 */
	public static Codecs getInstanse() {
		if (instance == null) {
			instance = new Codecs();
		}
		return instance;
	}

	/**
	 * Encodes whole PCM frames; a trailing part frame is dropped.
	 */
	public byte[] WaveToSpx(byte[] wave) {
		SpeexEncoder encoder = new SpeexEncoder();
		encoder.init(MODE_WIDEBAND, QUALITY, SAMPLE_RATE, 1);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] frame = new byte[PCM_FRAME];
		for (int pos = 0; pos + PCM_FRAME <= wave.length; pos += PCM_FRAME) {
			encoder.processData(wave, pos, PCM_FRAME);
			int len = encoder.getProcessedData(frame, 0);
			out.write(frame, 0, len);
		}
		return out.toByteArray();
	}

	/**
	 * Decodes 70-byte frames to PCM. Returns null if the stream can't be read or decoded.
	 */
	public InputStream toWave(InputStream spx) {
		SpeexDecoder decoder = new SpeexDecoder();
		decoder.init(MODE_WIDEBAND, SAMPLE_RATE, 1, false);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] frame = new byte[SPX_FRAME];
		byte[] pcm = new byte[PCM_FRAME];
		try {
			while (spx.readNBytes(frame, 0, SPX_FRAME) == SPX_FRAME) {
				decoder.processData(frame, 0, SPX_FRAME);
				int len = decoder.getProcessedData(pcm, 0);
				out.write(pcm, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return new ByteArrayInputStream(out.toByteArray());
	}
}
