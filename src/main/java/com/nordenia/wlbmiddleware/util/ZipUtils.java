package com.nordenia.wlbmiddleware.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 压缩工具
 */
public class ZipUtils {

	/**
	 * Writes the files into one zip archive (replacing zipFile), each stored flat under its own
	 * name. A file that cannot be read stops it with an IOException.
	 */
	public static void zipFiles(List<File> files, File zipFile) throws IOException {
		File parent = zipFile.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
		try {
			byte[] buffer = new byte[8192];
			for (File file : files) {
				out.putNextEntry(new ZipEntry(file.getName()));
				InputStream in = new BufferedInputStream(new FileInputStream(file));
				try {
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} finally {
					in.close();
				}
				out.closeEntry();
			}
		} finally {
			out.close();
		}
	}
}
