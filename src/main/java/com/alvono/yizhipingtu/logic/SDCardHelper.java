/*
 * Queries external storage: whether it is mounted, whether it has free space for a given size, and
 * the app folder path that callers append file names to.
 */
package com.alvono.yizhipingtu.logic;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;

public class SDCardHelper {
	/**
	 * SD卡是否存在
	 */
	public static boolean hasSDCard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
	}

	/**
	 * SD卡剩余空间是否能存储某size的数据
	 * @param size
	 * @return
	 */
	public static boolean isAvaiableSpace(long size) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());
			long blockSize = sf.getBlockSize();  
			long availCount = sf.getAvailableBlocks();  
			// Free bytes are the block size times the available blocks: 4096-byte blocks times
			// 1000 give 4096000.
			long availableSpace = blockSize * availCount;  
			
			Log.d("剩余空间", "availableSpare = " + availableSpace);
			// The test is strict, so equal space returns false, as does an unmounted card.
			if (availableSpace > size) {
				return true;
			}
		}
		return false;
	}

	public static String getCacheDir(String packageName) {
		File sdcardDir = Environment.getExternalStorageDirectory();
		File file = new File(sdcardDir+File.separator+packageName+File.separator);
        if(!file.exists()) {
            file.mkdirs();
        }
		// Ends with a separator, so callers can append a file name directly. The folder is created
		// first if it is missing.
		return sdcardDir+File.separator+packageName+File.separator;
	}
}
