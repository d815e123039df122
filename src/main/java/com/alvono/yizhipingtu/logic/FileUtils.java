/*
 * Copies one file's bytes to another path through an 8 KB buffer. On an IOException the trace is
 * only printed, so callers get no signal.
 */
package com.alvono.yizhipingtu.logic;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	/**
	 * 复制文件，失败时只打印
	 */
	public static void copy(File from, File to) {
		try {
			InputStream in = new FileInputStream(from);
			OutputStream out = new FileOutputStream(to);
			byte[] buffer = new byte[8192];
			int len;
			// read returns -1 at the end of the file, which ends the loop.
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
