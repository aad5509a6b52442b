/*
 * Pretty-prints outgoing request parameters and incoming JSON responses to the Android debug log
 * under the tag JSON, and sends formatting failures to a separate JSON.Error tag.
 */
package com.jalvobex.app.helpers;

import android.util.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonLogger {
	private static final String LOG_TAG = "JSON";	
	private static final String LOG_TAG_REQUEST = "Request";
	private static final String LOG_TAG_RESPONSE = "Response";
	private static final String LOG_TAG_ERROR = "Error";
	
	public static void logRequestJson(HashMap params, String className){
		// El token no se escribe en el log
		final HashMap<Object, Object> logged = new HashMap<Object, Object>(params);
		if (logged.containsKey("token"))
			logged.put("token", "***");
		final JSONObject paramsJson = new JSONObject(logged);
		try {
			// toString(4) indents nested values by four spaces per level.
			Log.d(LOG_TAG, LOG_TAG_REQUEST + " " + className + ":\n" + paramsJson.toString(4));
		} catch (JSONException e) {
			Log.d(LOG_TAG + "." + LOG_TAG_ERROR, LOG_TAG_ERROR + LOG_TAG_REQUEST + ": " + e.getMessage());
		}
	}
	
	/**
	 * Unlike request logging, a formatting failure here is logged and then rethrown to the caller.
	 */
	public static void logResponseJson(JSONObject response, String className) throws JSONException{
		try {
			Log.d(LOG_TAG, LOG_TAG_RESPONSE + " " + className + ":\n" + response.toString(4));
		} catch (JSONException e) {
			Log.d(LOG_TAG + "." + LOG_TAG_ERROR, LOG_TAG_ERROR + LOG_TAG_RESPONSE + ": " + e.getMessage());
			throw e;
		}
	}
}
