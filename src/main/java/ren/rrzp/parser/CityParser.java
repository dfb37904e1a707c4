/*
 * Checks the "response" field, then maps the reply's "city" array to City objects with fastjson.
 * Null input returns null, and missing keys throw JSONException.
 */
package ren.rrzp.parser;

import com.alibaba.fastjson.JSON;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ren.rrzp.domain.City;

public class CityParser extends BaseParser<List<City>> {

	@Override
	public List<City> parseJSON(String json) throws JSONException {
		List<City> cities = null;
		if (checkResponse(json) != null) {
			JSONObject jo = new JSONObject(json);
			json = jo.getString("city");
			cities = JSON.parseArray(json, City.class);
		}
		return cities;
	}

}
