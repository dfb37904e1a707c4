/*
 * Builds one UserInfo from the reply's "userinfo" object after confirming the "response" field
 * exists. Null input returns null, and missing keys throw JSONException.
 */
package ren.rrzp.parser;

import com.alibaba.fastjson.JSON;

import org.json.JSONException;
import org.json.JSONObject;

import ren.rrzp.domain.UserInfo;

public class UserInfoPaser extends BaseParser<UserInfo> {

	@Override
	public UserInfo parseJSON(String json) throws JSONException {
		UserInfo userInfo = null;
		if(checkResponse(json) != null){
			JSONObject jo = new JSONObject(json);
			json = jo.getString("userinfo");
			userInfo = JSON.parseObject(json, UserInfo.class);
		}
		return userInfo;
	}

}
