/*
 * Base type for parsers that map a JSON reply to T, with a shared check of the reply's "response"
 * field.
 */
package ren.rrzp.parser;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseParser<T> {
	public abstract T parseJSON(String json) throws JSONException;

	/**
	 * A null argument gives null. A missing "response" key makes getString throw JSONException.
	 */
	public String checkResponse(String json) throws JSONException {
		if (json == null)
			return null;
		JSONObject jo = new JSONObject(json);
		return jo.getString("response");
	}
}
