/*
 * Converts the reply's "product" array into Product objects with fastjson after the "response"
 * check. Null json gives null, and a missing key throws JSONException.
 */
package ren.rrzp.parser;

import com.alibaba.fastjson.JSON;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ren.rrzp.domain.Product;

public class ProductPaser extends BaseParser<List<Product>>{

	@Override
	public List<Product> parseJSON(String json) throws JSONException {
		List<Product> products = null;
		if (checkResponse(json) != null) {
			JSONObject jo = new JSONObject(json);
			json = jo.getString("product");
			products = JSON.parseArray(json, Product.class);
		}
		return products;
	}
	

}
