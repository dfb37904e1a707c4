/*
 * Turns a reply that has a "response" field and an "area" array into Area objects using fastjson.
 * Null json yields null, and a missing key throws JSONException.
 */
package ren.rrzp.parser;

import com.alibaba.fastjson.JSON;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ren.rrzp.domain.Area;

public class AreaPaser extends BaseParser<List<Area>> {

	@Override
	public List<Area> parseJSON(String json) throws JSONException {
		List<Area> areas = null;
		if (checkResponse(json) != null) {
			JSONObject jo = new JSONObject(json);
			json = jo.getString("area");
			areas = JSON.parseArray(json, Area.class);
		}
		return areas;
	}

}
