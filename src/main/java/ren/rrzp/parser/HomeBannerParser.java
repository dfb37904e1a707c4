/*
 * After checkResponse has parsed the reply once, this parses it again to extract the "home_banner"
 * array as HomeBanner objects. Null json returns null, and missing keys throw JSONException.
 */
package ren.rrzp.parser;

import com.alibaba.fastjson.JSON;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ren.rrzp.domain.HomeBanner;

public class HomeBannerParser extends BaseParser<List<HomeBanner>>{

	@Override
	public List<HomeBanner> parseJSON(String json) throws JSONException {
		List<HomeBanner> homeBanners = null;
		if(checkResponse(json) != null){
			JSONObject jo = new JSONObject(json);
			json = jo.getString("home_banner");
			homeBanners = JSON.parseArray(json, HomeBanner.class);
		}
		return homeBanners;
	}

}
