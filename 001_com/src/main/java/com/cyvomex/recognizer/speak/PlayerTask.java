/*
 * Runs one playback pass on its own thread. It takes the Spx stream held by the player, or asks
 * the listener for one from the play text, and converts it to wave through the decoder. It then
 * writes the wave into the player's audio output chunk by chunk until the data runs out or
 * mIsPlaying is cleared. Each early return resets mIsPlaying so the player is no longer marked
 * busy.
 */
package com.cyvomex.recognizer.speak;

import java.io.IOException;
import java.io.InputStream;

/** 播放线程 */
final class PlayerTask implements Runnable {

	/** 音频播放类 */
	final VoicePlayer player;

	/** 数据缓存 */
	byte[] buffer;

	/**
	 * 构造
	 * @param p 音频播放类
	 */
	PlayerTask(final VoicePlayer p) {
		player = p;
		// A fixed 2000-byte chunk. A 5000-byte wave goes out as writes of 2000, 2000 and 1000
		// bytes.
		buffer = new byte[2000];
	}

	@Override
	public final void run() {
		player.mIsPlaying = true;
		player.debug("run()");
		
		//获取播放数据
		InputStream spx, wave;
		if ((spx = player.mSpx) == null) {
			if (player.mListener != null) {
				player.mListener.onPlayLoadDataStart();
			}
			spx = player.mListener.getPlayWaveData(player.mPlaytext);
			if (player.mListener != null) {
				player.mListener.onPlayLoadDataEnd();
			}
		}
		if (spx == null) {
			player.mIsPlaying = false;
			return;
		}
		//将Spx转换成Wave
		wave = player.mDecoder.toWave(spx);
		if (wave == null) {
			player.mIsPlaying = false;
			return;
		}
		
		//读取数据并播放
		if (!player.initialize()) {
			player.mIsPlaying = false;
			return;
		}
		if (player.mListener != null) {
			player.mListener.onPlayStart();
		}
		player.mPlayer.play();

		boolean hasMore = true;
		// 继续播放
		while (player.mIsPlaying && hasMore) {
			int readLen = 0;
			try {
				readLen = wave.read(buffer);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A read that returns 0 or -1, or a failed read that leaves readLen at 0, ends the
			// loop.
			if (readLen > 0) {
				player.mPlayer.write(buffer, 0, readLen);
			} else {
				hasMore = false;
			}
		}
		player.unInitialize();
		player.debug("run() stop");
		if (player.mListener != null) {
			player.mListener.onPlayStop();
		}
	}
}
