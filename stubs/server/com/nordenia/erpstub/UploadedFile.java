// Part of the ERP server stand-in written for this project's tests and runs (not the product's server).
package com.nordenia.erpstub;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** A file part of a multipart/form-data request. */
public class UploadedFile {
	private final String fieldName;
	private final String fileName;
	private final String contentType;
	private final byte[] bytes;

	public UploadedFile(String fieldName, String fileName, String contentType, byte[] bytes) {
		this.fieldName = fieldName;
		this.fileName = fileName == null ? "" : fileName;
		this.contentType = contentType == null ? "application/octet-stream" : contentType;
		this.bytes = bytes;
	}

	/** The form field name of the part. */
	public String getFieldName() {
		return fieldName;
	}

	/** The file name the client gave (without any folder part). */
	public String getFileName() {
		return fileName;
	}

	public String getContentType() {
		return contentType;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public int getSize() {
		return bytes.length;
	}

	/** The content read as UTF-8 text. */
	public String text() {
		return new String(bytes, StandardCharsets.UTF_8);
	}

	/** Writes the content to the file, creating its folders. */
	public File saveTo(File target) throws IOException {
		File dir = target.getParentFile();
		if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		OutputStream out = new FileOutputStream(target);
		try {
			out.write(bytes);
		} finally {
			out.close();
		}
		return target;
	}

	@Override
	public String toString() {
		return fieldName + "=" + fileName + " (" + bytes.length + " bytes)";
	}
}
