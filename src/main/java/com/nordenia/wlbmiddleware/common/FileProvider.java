/*
 * A content provider that serves files read-only, with the file's absolute path carried in the URI
 * path. getUriForFile builds that URI. openFile and query resolve it through fileOf, which accepts
 * only paths under the app's internal or external cache directory. Insert, update and delete all
 * throw.
 */
package com.nordenia.wlbmiddleware.common;

import java.io.File;
import java.io.FileNotFoundException;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

/**
 * 把本程序的文件(如下载的安装包)以content网址交给其他程序读取,授权名为 WlbMiddlewareApplication.fileprovider
 */
public class FileProvider extends ContentProvider {

	/** content://授权名/文件的绝对路径 */
	public static Uri getUriForFile(Context context, String authority, File file) {
		return new Uri.Builder().scheme("content").authority(authority).path(file.getAbsolutePath()).build();
	}

	private File fileOf(Uri uri) throws FileNotFoundException {
		File file = new File(uri.getPath());
		String path = file.getAbsolutePath();
		// Null when external storage is unavailable; then only the internal cache directory is
		// accepted.
		File external = getContext().getExternalCacheDir();
		// A plain string-prefix test on the absolute path of the requested file.
		if (!path.startsWith(getContext().getCacheDir().getAbsolutePath())
				&& (external == null || !path.startsWith(external.getAbsolutePath()))) {
			throw new FileNotFoundException(path);
		}
		return file;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// The requested mode is ignored, and the file is always opened read-only.
		return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		try {
			File file = fileOf(uri);
			MatrixCursor cursor = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE });
			// The name and size let the receiving app label the file and know its length.
			cursor.addRow(new Object[] { file.getName(), file.length() });
			return cursor;
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	@Override
	public String getType(Uri uri) {
		// Chosen by extension only: a path ending in .apk gets the package-archive type that the
		// installer expects.
		return uri.getPath().endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
