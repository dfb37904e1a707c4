/*
 * Reads one UpdateInfo from the reply's "updateinfo" object using fastjson after the "response"
 * check. Null json returns null, and missing keys throw JSONException.
 */
package ren.rrzp.parser;

import com.alibaba.fastjson.JSON;

import org.json.JSONException;
import org.json.JSONObject;

import ren.rrzp.domain.UpdateInfo;

public class UpdateInfoParser extends BaseParser<UpdateInfo> {

	@Override
	public UpdateInfo parseJSON(String json) throws JSONException {
		UpdateInfo updateInfo = null;
		if (checkResponse(json) != null) {
			JSONObject jo = new JSONObject(json);
			json = jo.getString("updateinfo");
			updateInfo = JSON.parseObject(json, UpdateInfo.class);
		}
		return updateInfo;
	}

}
