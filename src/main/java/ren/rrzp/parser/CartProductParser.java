/*
 * Checks the reply's "response" field, then reads its "cartproduct" array into CartProduct objects
 * with fastjson. Null json yields null, and a missing key throws JSONException instead of
 * returning null.
 */
package ren.rrzp.parser;

import com.alibaba.fastjson.JSON;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ren.rrzp.domain.CartProduct;

public class CartProductParser extends BaseParser<List<CartProduct>> {

	@Override
	public List<CartProduct> parseJSON(String json) throws JSONException {
		List<CartProduct> cartProducts = null;
		if (checkResponse(json) != null) {
			JSONObject jo = new JSONObject(json);
			json = jo.getString("cartproduct");
			cartProducts = JSON.parseArray(json, CartProduct.class);
		}
		return cartProducts;
	}

}
