package com.calnolor.video.widgets;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.ByteArrayOutputStream;

/** Reads and writes the small text files of the widget and the push code, in UTF-8. */
public class CIOCommon {

	/** The file's text, "" when it is missing. */
	public static String readFile(String dir, String name) {
		String content = getFileContent(dir, name);
		return content == null ? "" : content;
	}

	/** The file's text, null when it is missing. */
	public static String getFileContent(String dir, String name) {
		try {
			InputStream in = new FileInputStream(new File(dir, name));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	/** Writes text to the file, creating the folder; true when written. */
	public static boolean writeFile(String dir, String name, String text) {
		try {
			new File(dir).mkdirs();
			OutputStream out = new FileOutputStream(new File(dir, name));
			out.write(text.getBytes("UTF-8"));
			out.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
