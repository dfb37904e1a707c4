/*
 * Extracts the "spec_product" array of a reply as Special_Product objects once its "response"
 * field is found. Null input returns null, while a missing "response" or "spec_product" key throws
 * JSONException.
 */
package ren.rrzp.parser;

import com.alibaba.fastjson.JSON;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ren.rrzp.domain.Special_Product;

public class SpecProParser extends BaseParser<List<Special_Product>>{

	@Override
	public List<Special_Product> parseJSON(String json) throws JSONException {
		List<Special_Product> special_Products = null;
		if(checkResponse(json) != null){
			JSONObject jo = new JSONObject(json);
			json = jo.getString("spec_product");
			special_Products = JSON.parseArray(json, Special_Product.class);
		}
		return special_Products;
	}

}
