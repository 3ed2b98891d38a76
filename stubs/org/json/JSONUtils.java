/*
 * Stand-in for org.json.JSONUtils, outside code that can't be had (it is not in
 * the org.json library): only the member that HalfPipe calls.
 */
package org.json;

public class JSONUtils {

	public static boolean isJSONObject(Object o) {
		return o instanceof JSONObject;
	}
}
