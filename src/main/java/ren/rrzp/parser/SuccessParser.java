/*
 * Reports true only when the reply's "response" value is non-empty. Null json gives false.
 */
package ren.rrzp.parser;

import android.text.TextUtils;

import org.json.JSONException;

public class SuccessParser extends BaseParser<Boolean> {

	@Override
	public Boolean parseJSON(String json) throws JSONException {
		return !TextUtils.isEmpty(checkResponse(json));
	}
}
