/*
 * Maps the "home_category" array of a reply into HomeCategory objects with fastjson, once the
 * "response" field is present. Null json gives null, and a missing key throws JSONException.
 */
package ren.rrzp.parser;

import com.alibaba.fastjson.JSON;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ren.rrzp.domain.HomeCategory;

public class HomeCategoryParser  extends BaseParser<List<HomeCategory>> {

	@Override
	public List<HomeCategory> parseJSON(String json) throws JSONException {
		List<HomeCategory> homeCategorys = null;
		if(checkResponse(json) != null){
			JSONObject jo = new JSONObject(json);
			json = jo.getString("home_category");
			homeCategorys = JSON.parseArray(json, HomeCategory.class); 
		}
		return homeCategorys;
	}
}
