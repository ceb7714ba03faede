// Part of the ERP server stand-in written for this project's tests and runs (not the product's server).
package com.nordenia.erpstub;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Reads query strings, url-encoded form bodies and multipart/form-data bodies. */
final class FormParser {
	private FormParser() {
	}

	/** Adds the pairs of a query string or url-encoded body to params (name -> values in order). */
	static void parseUrlEncoded(String text, Charset charset, Map<String, List<String>> params) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = decode(eq < 0 ? pair : pair.substring(0, eq), charset);
			String value = eq < 0 ? "" : decode(pair.substring(eq + 1), charset);
			add(params, name, value);
		}
	}

	/**
	 * Splits a multipart/form-data body: parts with a filename go to files, the others to params
	 * (read in the part's charset, else the given one).
	 */
	static void parseMultipart(byte[] body, String boundary, Charset charset, Map<String, List<String>> params,
			List<UploadedFile> files) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] nextDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		if (pos < 0) {
			throw new IllegalArgumentException("multipart body without boundary");
		}
		pos += delimiter.length;
		while (true) {
			if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') {
				return; // closing delimiter
			}
			// rest of the delimiter line (optional blanks, then CRLF)
			int lineEnd = indexOf(body, new byte[] { '\r', '\n' }, pos);
			if (lineEnd < 0) {
				return;
			}
			int headerStart = lineEnd + 2;
			String headerText;
			int contentStart;
			if (headerStart + 1 < body.length && body[headerStart] == '\r' && body[headerStart + 1] == '\n') {
				// a part without headers: the blank line follows the delimiter line directly
				headerText = "";
				contentStart = headerStart + 2;
			} else {
				int headerEnd = indexOf(body, new byte[] { '\r', '\n', '\r', '\n' }, headerStart);
				if (headerEnd < 0) {
					throw new IllegalArgumentException("multipart part without header end");
				}
				headerText = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
				contentStart = headerEnd + 4;
			}
			int contentEnd = indexOf(body, nextDelimiter, contentStart);
			if (contentEnd < 0) {
				throw new IllegalArgumentException("multipart part without closing boundary");
			}
			byte[] content = new byte[contentEnd - contentStart];
			System.arraycopy(body, contentStart, content, 0, content.length);
			addPart(headerText, content, charset, params, files);
			pos = contentEnd + nextDelimiter.length;
		}
	}

	private static void addPart(String headerText, byte[] content, Charset charset,
			Map<String, List<String>> params, List<UploadedFile> files) {
		String disposition = null;
		String contentType = null;
		for (String line : headerText.split("\r\n")) {
			int colon = line.indexOf(':');
			if (colon < 0) {
				continue;
			}
			String h = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
			String v = line.substring(colon + 1).trim();
			if (h.equals("content-disposition")) {
				disposition = v;
			} else if (h.equals("content-type")) {
				contentType = v;
			}
		}
		Map<String, String> dp = headerParams(disposition == null ? "" : disposition);
		String name = dp.containsKey("name") ? dp.get("name") : "";
		String fileName = null;
		if (dp.containsKey("filename*")) {
			fileName = extendedValue(dp.get("filename*"));
		} else if (dp.containsKey("filename")) {
			fileName = dp.get("filename");
		}
		if (fileName != null) {
			int slash = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
			files.add(new UploadedFile(name, fileName.substring(slash + 1), contentType, content));
		} else {
			Charset cs = charset;
			if (contentType != null) {
				String c = headerParams(contentType).get("charset");
				if (c != null) {
					try {
						cs = Charset.forName(c);
					} catch (RuntimeException e) {
						cs = charset;
					}
				}
			}
			add(params, name, new String(content, cs));
		}
	}

	/** Parameters of a header value such as form-data; name="a"; filename="b.jpg" (lower-case names). */
	static Map<String, String> headerParams(String value) {
		Map<String, String> result = new LinkedHashMap<String, String>();
		List<String> pieces = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '"') {
				quoted = !quoted;
				sb.append(c);
			} else if (c == '\\' && quoted && i + 1 < value.length()) {
				sb.append(c).append(value.charAt(++i));
			} else if (c == ';' && !quoted) {
				pieces.add(sb.toString());
				sb.setLength(0);
			} else {
				sb.append(c);
			}
		}
		pieces.add(sb.toString());
		for (String p : pieces) {
			int eq = p.indexOf('=');
			if (eq < 0) {
				continue;
			}
			String n = p.substring(0, eq).trim().toLowerCase(Locale.ROOT);
			String v = p.substring(eq + 1).trim();
			if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
				v = v.substring(1, v.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
			}
			result.put(n, v);
		}
		return result;
	}

	/** RFC 5987 value: charset'lang'percent-encoded. */
	private static String extendedValue(String v) {
		int a = v.indexOf('\'');
		int b = a < 0 ? -1 : v.indexOf('\'', a + 1);
		if (b < 0) {
			return v;
		}
		try {
			return URLDecoder.decode(v.substring(b + 1).replace("+", "%2B"), v.substring(0, a));
		} catch (Exception e) {
			return v.substring(b + 1);
		}
	}

	private static String decode(String s, Charset charset) {
		try {
			return URLDecoder.decode(s, charset.name());
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		} catch (IllegalArgumentException e) {
			// a stray % sign: keep the text as it came
			return s;
		}
	}

	private static void add(Map<String, List<String>> params, String name, String value) {
		List<String> values = params.get(name);
		if (values == null) {
			values = new ArrayList<String>();
			params.put(name, values);
		}
		values.add(value);
	}

	static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
