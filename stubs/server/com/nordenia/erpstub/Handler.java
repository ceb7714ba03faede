// Part of the ERP server stand-in written for this project's tests and runs (not the product's server).
package com.nordenia.erpstub;

/**
 * One FuncType of the stand-in. The answer is sent as follows: a Gson JsonElement as JSON text,
 * a String as it is (UTF-8), a byte[] as raw bytes, null as an empty JSON object, anything else
 * through Gson.
 */
public interface Handler {
	Object handle(Request request) throws Exception;
}
