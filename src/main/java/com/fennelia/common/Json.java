/*
 * Wraps a map as a JSONObject, one entry per map key.
 */
package com.fennelia.common;

import org.json.JSONObject;

import java.util.Map;

public class Json {

	public static JSONObject toJson(Map<String, Object> map) {
		return new JSONObject(map);
	}
}
