/*
 * A shared sound player: getInstance creates the single instance on first use. Call init before
 * play or close.
 */
package com.alvono.yizhipingtu.logic;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import java.io.IOException;
import java.util.List;

public class SoundLibrary {
	private static SoundLibrary instance;
	private SoundPool soundPool;
	private SparseIntArray soundPoolMap = new SparseIntArray();

	public static SoundLibrary getInstance() {
		if (instance == null) {
			instance = new SoundLibrary();
		}
		return instance;
	}
	
	public void close() {
		soundPool.release();
	}


	public void init(List<String> assetsFileNames, Context context, Callback callback) {
		// At most 3 sounds play at once on the music stream.
		soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
		for (int i = 0; i < assetsFileNames.size(); i++) {
			try {
				AssetFileDescriptor afd = context.getAssets().openFd(assetsFileNames.get(i));
				// Sounds are keyed by list position, so SOUND_WIN and SOUND_LEVEL refer to the
				// first and second file. A file that fails to open is skipped. The step callback
				// runs once the load is queued.
				soundPoolMap.put(i, soundPool.load(afd, 1));
				afd.close();
				if (callback != null) {
					callback.step(i);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void play(int soundID) {
		if (Commons.isOpenSound) {
			// Half volume on both channels, priority 1, no loop, normal rate; skipped while sound
			// is off.
			soundPool.play(soundPoolMap.get(soundID), 0.5f, 0.5f, 1, 0, 1f);
		}
	}

	public interface Callback {
		void step(int instanceId);
	}
}
